// Stand-in for the EPUB reader's page script (src/main/assets/epubWebViewer/app.js on epub.js), which no
// Robolectric WebView runs. Given the reader's WebView and the bridge object the app registered on it as
// "App", it does what the page does: once the page has loaded it calls App.readyToUse() (index.html's
// onload), and each script the app then evaluates is read for the calls of the page's functions (open, next,
// prev, go, goPercentage, getToc, search, getCurrentPageContent, parseCfi; setTheme and setPage draw, so
// nothing) and for the app's own location, bookmark and snippet queries. It answers through the bridge, or
// the script's result, with what app.js sends (loadingStateChanged, bookReady, relocated, locationChanged,
// initialRestoreFinished, gotToc, gotSearchResult, gotBookmarkSnippets, pageContent), computed from the book
// that the app's content origin (the WebView's client, shouldInterceptRequest) serves: its package (metadata,
// spine), its contents (nav or NCX) and its chapters' text. A position is a whole chapter (spine item N),
// epubcfi(/6/2N+2!/4/2/1:0). It draws nothing.
package standins

import android.net.Uri
import android.util.Xml
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import java.net.URI
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

class EpubPage(private val web: WebView, private val app: Any) {
    private var dir = ""                            // the package document's folder (URL)
    private val spine = ArrayList<String>()         // the chapters' hrefs, relative to dir
    private var toc = JSONArray()                   // label, href, level as getToc sends them
    private var at = -1                             // the chapter shown

    /** The page has (again) loaded: its onload. */
    fun load() {
        fetch(web.url!!)
        spine.clear(); toc = JSONArray(); at = -1
        app.javaClass.getMethod("readyToUse").invoke(app)
    }

    /** A script the app evaluates in the page; [callback] takes its result as JSON. */
    fun evaluate(script: String, callback: ValueCallback<String>?) {
        val result: Any? = when {
            "getCurrentLocationSafe" in script -> if (at < 0) null else JSONObject().put("cfiStart", cfi(at)).put("cfiAnchor", cfi(at)).toString()
            "window.compareCfi" in script -> JSONArray("[" + script.substringAfterLast("})(").substringBeforeLast(")") + "]").let { a ->
                (0 until a.getJSONArray(2).length()).map { a.getJSONArray(2).getString(it) }
                    .filter { compare(a.getString(0), it) <= 0 && compare(a.getString(1), it) >= 0 }.minWithOrNull(::compare)
            }
            "App.gotBookmarkSnippets" in script -> Regex("""\}\)\('((?:[^'\\]|\\.)*)',\s*(\d+)\)""").find(script)!!.groupValues.let { g ->
                val cfis = JSONArray(g[1].replace(Regex("""\\(.)"""), "$1"))
                val out = JSONObject()
                for (i in 0 until cfis.length()) out.put(cfis.getString(i), text(index(cfis.getString(i))).replace(Regex("\\s+"), " ").trim().take(g[2].toInt()))
                send("gotBookmarkSnippets", out)
            }
            else -> Regex("""^\s*(open|next|prev|go|goPercentage|getToc|search|getCurrentPageContent|parseCfi)\((.*)\);?\s*$""", RegexOption.MULTILINE)
                .findAll(script).map { call(it.groupValues[1], JSONArray("[" + it.groupValues[2] + "]"), script) }.lastOrNull()
        }
        callback?.onReceiveValue(if (result is String) JSONObject.quote(result) else result?.toString() ?: "null")
    }

    private fun call(name: String, a: JSONArray, script: String): Any? {
        if (name != "open" && at < 0) return null
        when (name) {
            "open" -> open(a.getString(0), a.optString(1).takeIf { !a.isNull(1) }, Regex("""window\.initialRestoreReason = "(\w+)"""").find(script)?.groupValues?.get(1) ?: "open")
            "next" -> if (at < spine.size - 1) display(at + 1)
            "prev" -> if (at > 0) display(at - 1)
            "go" -> display(index(a.getString(0)))
            "goPercentage" -> display(Math.round(a.getDouble(0) * (spine.size - 1)).toInt())
            "getToc" -> send("gotToc", JSONObject().put("result", toc))
            "getCurrentPageContent" -> send("pageContent", JSONObject().put("text", text(at)))
            "parseCfi" -> return JSONObject().put("chapter", index(a.getString(0)))
                .put("section", (Regex("""!/(\d+)""").find(a.getString(0))?.groupValues?.get(1)?.toInt() ?: 2) / 2 - 1)
            "search" -> {
                val hits = JSONArray()
                for (i in spine.indices) for (node in nodes(i)) {
                    var pos = node.indexOf(a.getString(0))
                    while (a.getString(0).isNotEmpty() && pos >= 0) {
                        hits.put(JSONObject().put("cfi", cfi(i)).put("excerpt", node.substring(maxOf(0, pos - 150), minOf(node.length, pos + 150))))
                        pos = node.indexOf(a.getString(0), pos + 1)
                    }
                }
                send("gotSearchResult", JSONObject().put("result", hits))
            }
        }
        return null
    }

    /** Opens the book at [opfUrl], at [target] or its first chapter, as open() in app.js. */
    private fun open(opfUrl: String, target: String?, reason: String) {
        send("loadingStateChanged", JSONObject().put("isLoading", true))
        dir = opfUrl.substringBeforeLast('/') + "/"
        val meta = JSONObject().put("title", "").put("publisher", "").put("creator", "").put("layout", "reflowable").put("direction", "ltr")
        val items = HashMap<String, Pair<String, String>>()
        var ncx: String? = null
        parse(fetch(opfUrl)) { p, text ->
            when (p.name) {
                "dc:title", "dc:publisher", "dc:creator" -> if (meta.getString(p.name.substring(3)).isEmpty()) meta.put(p.name.substring(3), text())
                "meta" -> if (p.getAttributeValue(null, "property") == "rendition:layout") meta.put("layout", text())
                "item" -> items[p.getAttributeValue(null, "id")] = p.getAttributeValue(null, "href") to (p.getAttributeValue(null, "properties") ?: "")
                "spine" -> {
                    p.getAttributeValue(null, "page-progression-direction")?.let { meta.put("direction", it) }
                    ncx = p.getAttributeValue(null, "toc")
                }
                "itemref" -> items[p.getAttributeValue(null, "idref")]?.let { spine.add(it.first) }
            }
        }
        send("bookReady", meta)
        // The contents: the nav document, else the NCX, with hrefs as the spine has them.
        val nav = items.values.firstOrNull { "nav" in it.second.split(' ') }?.first ?: items[ncx]?.first
        if (nav != null) {
            var level = -1
            var href = ""
            var label: String? = null
            parse(fetch(dir + nav), { p -> if (p.name == "ol" || p.name == "navPoint") level-- }) { p, text ->
                when (p.name) {
                    "ol", "navPoint" -> level++
                    "a", "content" -> {
                        href = URI(dir + nav).resolve(p.getAttributeValue(null, if (p.name == "a") "href" else "src")).toString().removePrefix(dir)
                        if (p.name == "a") label = text()
                    }
                    "text" -> label = text()
                }
                if (label != null && (p.name == "a" || p.name == "content")) {
                    toc.put(JSONObject().put("label", label!!.trim()).put("href", href).put("level", maxOf(0, level)))
                    label = null
                }
            }
        }
        display(target?.let { index(it) } ?: 0)
        send("loadingStateChanged", JSONObject().put("isLoading", false))
        send("initialRestoreFinished", JSONObject().put("restoreReason", reason).put("targetCfi", target ?: ""))
    }

    /** Shows chapter [i]: where the page now is, as the rendition's "relocated" is reported. */
    private fun display(i: Int) {
        if (i !in spine.indices) return
        at = i
        val chapter = (0 until toc.length()).map { toc.getJSONObject(it) }.firstOrNull { it.getString("href").substringBefore('#') == spine[i] }
        send("relocated", JSONObject().put("percentage", if (spine.size > 1) i.toDouble() / (spine.size - 1) else 0.0)
            .put("chapter", chapter?.getString("label") ?: "").put("chapterHref", spine[i]).put("displayedPage", 1).put("displayedTotal", 1))
        send("locationChanged", JSONObject().put("cfiStart", cfi(i)).put("cfiEnd", cfi(i)))
    }

    private fun cfi(i: Int) = "epubcfi(/6/${2 * i + 2}!/4/2/1:0)"

    /** The chapter a CFI or an href points into. */
    private fun index(target: String): Int = Regex("""^epubcfi\(/6/(\d+)""").find(target)?.let { it.groupValues[1].toInt() / 2 - 1 }
        ?: spine.indexOf(target.substringBefore('#'))

    /** CFIs in reading order, step by step (assertions aside). */
    private fun compare(a: String, b: String): Int {
        val (x, y) = listOf(a, b).map { s -> Regex("\\d+").findAll(s.replace(Regex("\\[[^]]*]"), "")).map { it.value.toInt() }.toList() }
        return x.zip(y).firstOrNull { it.first != it.second }?.let { it.first.compareTo(it.second) } ?: x.size.compareTo(y.size)
    }

    private fun text(i: Int) = if (i in spine.indices) nodes(i).joinToString("") else ""

    /** The text nodes of chapter [i]'s body. */
    private fun nodes(i: Int): List<String> {
        val out = ArrayList<String>()
        var body = false
        val p = Xml.newPullParser().apply { setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false) }
        p.setInput(fetch(dir + spine[i]).reader())
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.eventType == XmlPullParser.START_TAG && p.name == "body") body = true
            if (body && p.eventType == XmlPullParser.TEXT) out.add(p.text)
        }
        return out
    }

    private fun parse(doc: String, end: (XmlPullParser) -> Unit = {}, start: (XmlPullParser, () -> String) -> Unit) {
        val p = Xml.newPullParser().apply { setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false) }
        p.setInput(doc.reader())
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.eventType == XmlPullParser.START_TAG) start(p) { p.nextText() } else if (p.eventType == XmlPullParser.END_TAG) end(p)
        }
    }

    private fun send(name: String, obj: JSONObject) = app.javaClass.getMethod(name, String::class.java).invoke(app, obj.toString())

    /** A GET of [url] as the page makes it: through the WebView's client, the app's content origin. */
    private fun fetch(url: String): String {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val response = web.webViewClient.shouldInterceptRequest(web, request)
        check(response != null && response.statusCode == 200) { "GET $url: ${response?.statusCode}" }
        return response.data.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
