/*
 * Starts an embedded Spark HTTP server on port 6203 that serves the EPUB viewer page with its
 * scripts and styles, bundled fonts, and book content, with a route class for each kind of path.
 * The server is built once, when the companion's instance is first created.
 */
package tw.zallevia.voler.cores

import android.util.Log

import spark.Service

class EpubHttpServer {

    init {
        val server = Service.ignite()
        server.ipAddress("127.0.0.1")
        server.port(6203)
        server.threadPool(350)
        server.internalServerError("Error : 500 internal error")

        //Server endpoints for epub viewer page
        server.get("/index.html", ViewerRoute())
        server.get("/app.js", ViewerRoute())
        server.get("/epub.js", ViewerRoute())
        server.get("/epub-0.3.88.min-fixed.js", ViewerRoute())
        server.get("/epub-dist-v0.3.min.js", ViewerRoute())
        server.get("/styles.css", ViewerRoute())

        // custom fonts
        server.get("/SourceHanSerifTC-Medium.otf", FontRoute())
        server.get("/NotoSansTC-Regular.ttf", FontRoute())
        server.get("/NotoSerifTC-Medium.ttf", FontRoute())
        server.get("/NotoSerifTC-Bold.ttf", FontRoute())

        // book content
        server.get("/book/:seqNo/:bookId/*", BookRoute())

        // Catch everything else
        server.get("/*", UnknownRoute())

        Log.d("HTTP Server", "HTTP server running on port 6203")
    }

    companion object {
        var instance: EpubHttpServer = EpubHttpServer()
    }
}
