/*
 * Serves a font file from the app's external files directory for Spark requests, treating the
 * request path as relative to that directory and choosing the content type by extension.
 */
package tw.zallevia.voler.cores

import java.io.File
import java.io.FileNotFoundException
import spark.Request
import spark.Response
import spark.Route
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class FontRoute : Route {
    override fun handle(request: Request, response: Response): Any {
        val filePath = TaiwanCloudLibraryApplication.applicationContext().getExternalFilesDir(null)
        val fontPath = "${filePath}${request.pathInfo()}"
        val baseCanonicalPath = File("${filePath}").canonicalPath
        val fontCanonicalPath = File(fontPath).canonicalPath
        // The separator after the base makes the resolved path lie strictly inside the directory;
        // paths resolving to the base itself or outside it, e.g. via .., raise
        // FileNotFoundException.
        if (!fontCanonicalPath.startsWith(baseCanonicalPath + File.separator)) {
            throw FileNotFoundException(request.pathInfo())
        }
        val font = FileManager.readFile(fontPath)

        when {
            request.pathInfo().endsWith(".otf") -> {
                response.type("font/otf")
            }
            request.pathInfo().endsWith(".ttf") -> {
                response.type("font/ttf")
            }
            else -> {
                response.type("application/octet-stream")
            }
        }

        val outputStream = response.raw().outputStream
        outputStream.write(font)
        outputStream.flush()
        // The raw servlet stream is written and closed here, so the returned raw response carries
        // no further body.
        outputStream.close()

        return response.raw()
    }
}
