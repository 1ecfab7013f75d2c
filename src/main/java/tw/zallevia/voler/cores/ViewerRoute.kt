/*
 * A Spark route that reads the file at the request path under the external files directory and
 * returns its contents as UTF-8 text. It sets a content type only for a few known viewer assets.
 * Paths that resolve outside that directory get an empty 404.
 */
package tw.zallevia.voler.cores

import spark.Request
import spark.Response
import spark.Route
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import java.io.File

// Serves viewer files from the app's external files directory
class ViewerRoute : Route {

    override fun handle(request: Request, response: Response): Any {
        val basePath = "${TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir(null)}"
        val filePath = "$basePath${request.pathInfo()}"
        // Both paths are canonicalized, so ".." segments are resolved before the prefix check. The
        // base directory itself fails because a separator must follow it.
        if (!isInsideBase(basePath, filePath)) {
            response.status(404)
            response.body("")
            return response.body()
        }
        response.body(String(FileManager.readFile(filePath), Charsets.UTF_8))
        // Only these exact paths get a content type here; any other file is returned without one
        // being set.
        when (request.pathInfo()) {
            "/index.html" -> response.type("text/html")
            "/app.js" -> response.type("text/javascript")
            "/styles.css" -> response.type("text/css")
            "/epub-0.3.88.min-fixed.js" -> response.type("text/javascript")
            "/epub-dist-v0.3.min.js" -> response.type("text/javascript")
            "/epub.js" -> response.type("text/javascript")
        }
        return response.body()
    }

    private fun isInsideBase(basePath: String, filePath: String): Boolean {
        val baseDir = File(basePath).canonicalFile
        val target = File(filePath).canonicalFile
        return target.path.startsWith(baseDir.path + File.separator)
    }

}
