/*
 * Stand-in backend (stub server), not part of the app: makes the book files at start from the
 * data file - a tiny EPUB or a tiny page-image book ("image150.zip") per book, audio zips of short
 * MP3 clips, the per-book manifest Books/<id>/<id>.json - each entry encrypted with the book's own
 * file key (StubCrypto.encryptFile), and serves them (with Range) plus generated cover and banner
 * images under /images/.
 */
package stubserver

import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class StubBooks(private val state: StubState) {
    /** bookId to the raw AES key its files are encrypted with */
    val fileKeys = HashMap<String, ByteArray>()
    /** "Books/<id>/<name>" to bytes */
    private val files = HashMap<String, ByteArray>()

    fun generate() {
        System.setProperty("java.awt.headless", "true")
        for (book in state.data.books) {
            val key = ByteArray(FILE_KEY_BYTES).also { state.random.nextBytes(it) }
            fileKeys[book.bookId] = key
            val id = book.bookId
            val listed = ArrayList<Map<String, Any>>()
            if (book.format == "image") {
                val pages = (1..book.pageCount).associate { n ->
                    "P" + n.toString().padStart(4, '0') + ".jpg" to image(book.title, "${n} / ${book.pageCount}", 300, 420, "jpg", n)
                }
                put(id, "$id.image150.zip", zip(key, pages), listed)
                for (code in book.audioCodes) {
                    val clips = (1..book.pageCount).associate { n -> "$n.mp3" to silentMp3(1 + n % 2) }
                    put(id, "$id.audio$code.zip", zip(key, clips), listed)
                }
            } else {
                put(id, "$id.epub", zip(key, epub(book)), listed)
            }
            val meta = mapOf(
                "meta" to mapOf(
                    "title" to book.title,
                    "pageCount" to book.pageCount.toString(),
                    "pageDirection" to if (book.pageDirection == "ltr") "R" else "L",
                    "trialRange" to "1-1",
                    "audioCode" to book.audioCodes.takeIf { it.isNotEmpty() }?.joinToString(","),
                ),
                "toc" to (1..book.pageCount).map { mapOf("text" to "第 $it 章", "href" to it.toString()) },
            )
            val manifest = mapOf(
                "bookId" to id, "title" to book.title, "generator" to "stub-server",
                "files" to listed,
                "metaPdf" to if (book.format == "image") meta else null,
                "metaEpub" to if (book.format == "image") null else meta,
            )
            files["Books/$id/$id.json"] = gson.toJson(manifest).toByteArray()
        }
    }

    private fun put(id: String, name: String, bytes: ByteArray, listed: MutableList<Map<String, Any>>) {
        files["Books/$id/$name"] = bytes
        listed.add(mapOf("name" to name, "size" to bytes.size))
    }

    private fun zip(key: ByteArray, entries: Map<String, ByteArray>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            for ((name, plain) in entries) {
                z.putNextEntry(ZipEntry(name))
                z.write(state.crypto.encryptFile(key, plain))
                z.closeEntry()
            }
        }
        return out.toByteArray()
    }

    private fun epub(book: BookData): Map<String, ByteArray> {
        val chapters = (1..book.pageCount).map { n ->
            "OEBPS/ch$n.xhtml" to ("""<?xml version="1.0" encoding="UTF-8"?>
<html xmlns="http://www.w3.org/1999/xhtml"><head><title>${esc(book.title)}</title><link rel="stylesheet" href="style.css" type="text/css"/></head>
<body><h1>第 $n 章</h1><p>${esc(book.title)}，${esc(book.articleAuthor ?: "")}。</p>""" +
                (if (n == 1) """<p><img src="images/cover.png" alt="cover"/></p>""" else "") +
                "<p>${esc(book.intro ?: "")}</p></body></html>").toByteArray()
        }
        val manifestItems = (1..book.pageCount).joinToString("\n") {
            """<item id="ch$it" href="ch$it.xhtml" media-type="application/xhtml+xml"/>"""
        }
        val spine = (1..book.pageCount).joinToString("") { """<itemref idref="ch$it"/>""" }
        val navPoints = (1..book.pageCount).joinToString("\n") {
            """<navPoint id="n$it" playOrder="$it"><navLabel><text>第 $it 章</text></navLabel><content src="ch$it.xhtml"/></navPoint>"""
        }
        val dir = if (book.pageDirection == "ltr") "ltr" else "rtl"
        return linkedMapOf(
            "mimetype" to "application/epub+zip".toByteArray(),
            "META-INF/container.xml" to """<?xml version="1.0" encoding="UTF-8"?>
<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""".toByteArray(),
            "OEBPS/content.opf" to """<?xml version="1.0" encoding="UTF-8"?>
<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="bookid"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
<dc:identifier id="bookid">${esc(book.bookId)}</dc:identifier><dc:title>${esc(book.title)}</dc:title><dc:creator>${esc(book.articleAuthor ?: "")}</dc:creator><dc:language>zh-TW</dc:language></metadata>
<manifest><item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/><item id="css" href="style.css" media-type="text/css"/><item id="cover" href="images/cover.png" media-type="image/png" properties="cover-image"/>
$manifestItems</manifest><spine toc="ncx" page-progression-direction="$dir">$spine</spine></package>""".toByteArray(),
            "OEBPS/toc.ncx" to """<?xml version="1.0" encoding="UTF-8"?>
<ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1"><head/><docTitle><text>${esc(book.title)}</text></docTitle><navMap>
$navPoints</navMap></ncx>""".toByteArray(),
            "OEBPS/style.css" to "body { margin: 1em; } h1 { font-size: 1.4em; }".toByteArray(),
            "OEBPS/images/cover.png" to image(book.title, book.articleAuthor ?: "", 200, 280, "png", 0),
        ) + chapters
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** A plain picture with a caption; the hue follows seed. */
    fun image(title: String, caption: String, w: Int, h: Int, format: String, seed: Int): ByteArray {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.getHSBColor(((title.hashCode() + seed * 37) and 0xff) / 255f, 0.35f, 0.95f)
        g.fillRect(0, 0, w, h)
        g.color = Color.DARK_GRAY
        g.font = Font(Font.SANS_SERIF, Font.BOLD, maxOf(10, w / 14))
        g.drawString(title.take(12), 8, h / 3)
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, maxOf(9, w / 18))
        g.drawString(caption.take(20), 8, h / 2)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, format, it) }.toByteArray()
    }

    /** About a second of silent MPEG-1 Layer III (128 kbit/s, 44.1 kHz): frames of a header and zeros. */
    fun silentMp3(seconds: Int): ByteArray {
        val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0x64 }
        val out = ByteArrayOutputStream()
        repeat(38 * seconds) { out.write(frame) }
        return out.toByteArray()
    }

    /** GET/HEAD of /Books/... and /images/<kind>/<id>.png */
    fun serve(call: Call): Reply {
        val path = call.path.trimStart('/')
        if (path.startsWith("images/")) {
            val parts = path.removePrefix("images/").removeSuffix(".png").split('/')
            val label = when (parts.getOrNull(0)) {
                "covers" -> state.book(parts.getOrElse(1) { "" })?.title
                "banners" -> state.data.banners.firstOrNull { it.id.toString() == parts.getOrNull(1) }?.title
                "creators" -> state.data.creators.firstOrNull { it.id.toString() == parts.getOrNull(1) }?.authorName
                "themes" -> state.data.themes.firstOrNull { it.id.toString() == parts.getOrNull(1) }?.title
                else -> null
            } ?: return Reply.notFound()
            val size = parts.getOrNull(2)
            val w = when (size) { "small" -> 120; "large" -> 480; else -> 240 }
            return Reply.bytes("image/png", image(label, "", w, w * 4 / 3, "png", 0))
        }
        val bytes = files[path] ?: return Reply.notFound()
        val type = if (path.endsWith(".json")) "application/json" else "application/octet-stream"
        val range = call.header("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        if (range != null && range in 1 until bytes.size) {
            return Reply(206, type, bytes.copyOfRange(range, bytes.size),
                mapOf("Content-Range" to "bytes $range-${bytes.size - 1}/${bytes.size}", "Accept-Ranges" to "bytes"))
        }
        return Reply.bytes(type, bytes, mapOf("Accept-Ranges" to "bytes"))
    }

    companion object {
        const val FILE_KEY_BYTES = 32
    }
}
