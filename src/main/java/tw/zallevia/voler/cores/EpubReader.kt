/*
 * Reads an unpacked EPUB stored under the app's external files directory at Books/<bookId>. getOpf
 * parses META-INF/container.xml to find the package (OPF) path. getImageUrl uses that path to
 * locate the encrypted OPF, decrypts it with the key from the bookshelf entry for seqNo, and
 * resolves an image reference to an absolute path by matching file names in the manifest. All XML
 * is read with a pull parser that does not process namespaces.
 */
package tw.zallevia.voler.cores

import android.content.Context
import android.util.Log
import android.util.Xml

import java.io.File
import java.io.InputStream
import java.net.URLDecoder
import java.security.KeyStore

import org.xmlpull.v1.XmlPullParser

import tw.zallevia.voler.TaiwanCloudLibraryApplication

class EpubReader(private val bookId: String, private val seqNo: Long) {
    private val context: Context = TaiwanCloudLibraryApplication.applicationContext()
    private val baseUrl = "Books/${bookId}"
    private val containerPath = "${baseUrl}/META-INF/container.xml"

    fun getOpf(): String? {
        var opf: String? = null
        val file = context.getExternalFilesDir(containerPath) ?: return null
        val filePath = file.path
        val data: InputStream = FileManager.readFileToStream(filePath)
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(data, null)
        parser.nextTag()
        parser.require(XmlPullParser.START_TAG, null, "container")
        // The loop ends at the first END_TAG, so only tags before it are examined. For a
        // self-closing rootfile that is its own end, so the first rootfile's full-path is
        // returned.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "rootfile") opf = parser.getAttributeValue(null, "full-path")
        }
        return opf
    }

    fun getImageUrl(imageHref: String): String? {
        // Drops any fragment and query, so "img/a.png?x#y" becomes "img/a.png".
        val resolvedHref = imageHref.substringBefore('#').substringBefore('?').trim()
        val opfUrl = this.getOpf() ?: return null
        val file = context.getExternalFilesDir("${baseUrl}/${opfUrl}") ?: return null
        val xmlFile = File(file.path)
        val mainDatabase = TaiwanCloudLibraryApplication.getInstance()?.mainDatabase ?: return null
        val bookshelfDao = mainDatabase.bookshelfDao()
        val bookshelfEntry = bookshelfDao.get(seqNo) ?: return null
        val key = bookshelfEntry.key ?: return null

        // The stored entry key and the done file are converted, then decrypted into ASCII text,
        // and decodeHex turns that text into the key for the OPF file.
        val convertedKey = Security.convertKey(bookId, Security.KeyStoreObject(FileManager.readDoneFile(bookId), key))
        val decryptedBytes = Security.decryptBookKey(bookId, convertedKey)
        val decryptionKey = decodeHex(String(decryptedBytes, Charsets.US_ASCII))
        val decryptedXmlContent = Security.decryptFile(xmlFile, decryptionKey)

        val data: InputStream = decryptedXmlContent.inputStream()
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(data, null)
        parser.nextTag()
        parser.require(XmlPullParser.START_TAG, null, "package")
        var imageUrl: String? = null
        // Scans to END_DOCUMENT instead of stopping at a match, so when several items share a file
        // name the last one wins.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "item") {
                val itemHref = parser.getAttributeValue(null, "href")
                if (itemHref != null) {
                    val decodedItemHref = URLDecoder.decode(itemHref, "UTF-8")
                    val fileNames = decodedItemHref.split("/")
                    val fileName1 = fileNames[fileNames.size - 1]
                    val requestedFileNames =  URLDecoder.decode(resolvedHref, "UTF-8").split("/")
                    val fileName2 = requestedFileNames[requestedFileNames.size - 1]
                    // Only the last path segment is compared, after URL decoding. The item
                    // "images/cover%20a.jpg" and the request "../images/cover a.jpg" both give
                    // "cover a.jpg", and the result is the OPF's directory joined with
                    // "images/cover a.jpg".
                    if (fileName1 == fileName2) {
                        val currentPath = file.absolutePath.split("/")
                        val path = currentPath.slice(0..currentPath.size-2).joinToString("/")
                        imageUrl = "${path}/${decodedItemHref}"
                    }
                }
            }
        }
        return imageUrl
    }

    private fun readFeed(parser: XmlPullParser): List<KeyStore.Entry> {
        val entries: MutableList<KeyStore.Entry> = mutableListOf()
        // The parser must sit on the container start tag or require throws. After that it only
        // logs start tag names up to the first END_TAG.
        parser.require(XmlPullParser.START_TAG, null, "container")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            Log.d("NAME", parser.name)
        }
        return entries
    }
}
