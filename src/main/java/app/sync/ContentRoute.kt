package app.sync

import app.session.SessionTicket
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import tw.zallevia.voler.cores.FileManager
import tw.zallevia.voler.cores.Security
import tw.zallevia.voler.cores.decodeHex

/** Key material of a book as stored: the deployment.done text and the bookshelf key. */
typealias KeyParams = Security.KeyStoreObject

/** A request path of the content origin at http://127.0.0.1:6203/, as BoundFunctionAdapter kind 1 sorts it. */
sealed class ContentRoute {
    companion object {
        /** The reading session the origin serves book files for; the reader sets it as it opens a book. */
        @JvmField
        val readingSession = MutableStateFlow<SessionTicket?>(null)

        /** The key text written to the book's deployment.done file at download. */
        fun keyId(bookId: String): String = FileManager.readDoneFile(bookId)

        /** Unwraps the stored key into the server's book key. */
        fun resolveKey(bookId: String, params: KeyParams): ByteArray = Security.convertKey(bookId, params)

        /** The book key decrypted: the hex text of the file key. */
        fun decryptKey(bookId: String, key: ByteArray): ByteArray = Security.decryptBookKey(bookId, key)

        fun parseKey(text: String): ByteArray = text.decodeHex()

        fun decryptFile(file: File, key: ByteArray): ByteArray = Security.decryptFile(file, key)

        /** Markup goes out as decrypted. */
        fun processMarkup(text: String): String = text
    }
}

/** A font file under the external fonts/ folder. */
data class FontFile(val name: String) : ContentRoute()

/** book/<seqNo>/<bookId>/<path> */
data class BookRef(val seqNo: Long, val bookId: String, val path: String) : ContentRoute()

/** A book path that fails its checks, or a path nothing serves. */
class FallbackRoute private constructor() : ContentRoute() {
    companion object {
        @JvmField
        val invalidBook = FallbackRoute()

        @JvmField
        val unknown = FallbackRoute()
    }
}
