/*
 * Loads a book's profile from a per-book JSON file under the app's external "Books" directory,
 * downloading the file first when it is missing, and turns it into a TelsaRenModel. getData
 * chooses between the cached path and the download path and passes the result to the completion.
 * It passes null for a blank id or a failed download, and otherwise the result of mapProfile.
 * mapProfile builds a default model, parses the JSON with Gson and hands each entry of the files
 * list to processFileItem, which fills that same model in place. Failures at each level are
 * recorded to Crashlytics and the log instead of being thrown, so a caller may receive a partly
 * filled model.
 */
package tw.zallevia.voler.repositories

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.cores.FileDownloader
import tw.zallevia.voler.enums.BookFormat
import tw.zallevia.voler.enums.PageDirection
import tw.zallevia.voler.models.AudioCodeModel
import tw.zallevia.voler.models.AudioModel
import tw.zallevia.voler.models.BookJsonModel
import tw.zallevia.voler.models.TelsaRenModel
import tw.zallevia.voler.protocols.bookFileUrl

/**
 * Repository responsible for retrieving and mapping book profile data.
 *
 * This class encapsulates data-fetching logic and converts raw JSON book data
 * into a fully structured [TelsaRenModel].
 *
 * @property bookId The unique identifier of the book.
 */
class TelsaRenRepository(val bookId: String) {

    /**
     * Holds the subscription of the running download and is reset to an already-disposed value
     * after the download ends or fails; a second download started on the same instance overwrites
     * this reference.
     */
    private var disposable: Disposable = Disposables.disposed()

    // Lazily initialized FileDownloader instance, created on first use.
    private val fileDownloader: FileDownloader by lazy {
        val client = OkHttpClient.Builder()
            .build()

        FileDownloader(client)
    }

    companion object {
        private const val TAG = "TelsaRenRepository"
    }

    /**
     * Asynchronously retrieves book data either from local storage
     * or by downloading from remote server if not already cached.
     *
     * Returns - TelsaRenModel if success; null if failed
     */
    fun getData(completion: ((TelsaRenModel?) -> Unit)?) {
        // Check for null or blank bookId
        if (bookId.isBlank()) {
            // Log avoidable problem to Crashlytics
            val crashlytics = FirebaseCrashlytics.getInstance()
            // A blank id is reported as a non-fatal exception tagged with error_type, and no file
            // or network work is done for it.
            crashlytics.setCustomKey("error_type", "book_profile_null_book_id")
            crashlytics.log("TelsaRenRepository.getData() called with null or blank bookId")
            crashlytics.recordException(IllegalArgumentException("bookId is null or blank"))
            Log.e(TAG, "TelsaRenRepository.getData() called with null or blank bookId")

            // For a blank id the completion receives null synchronously, on the caller's thread.
            completion?.invoke(null)
            return
        }

        // Each book has its own folder named by its id, so an id "B1" gives the folder Books/B1
        // with the profile file B1.json inside it.
        val path =
            TaiwanCloudLibraryApplication
                .applicationContext()
                .getExternalFilesDir("Books")!!
                .path + "/" + bookId

        val file = File("$path/$bookId.json")

        // An existing file is parsed at once on the calling thread with no age or content check,
        // so it is reused as is for as long as it stays on disk.
        if (file.exists()) { // retrieve cached data
            completion?.invoke(mapProfile(file))
        }
        else { // retrieve data from server then map

            // The book folder has to exist before the downloader writes the JSON file into it.
            if (!File(path).isDirectory) {
                File(path).mkdir()
            }

            // The try only covers building and subscribing the chain; errors raised during the
            // download arrive in the onError handler instead.
            try {
                val url = bookFileUrl("https://books-cdn.example/Books/$bookId/$bookId.json")

                // Progress events are throttled and ignored, and only the terminal events matter;
                // the work runs on the IO scheduler and the callbacks on the main thread, so on
                // this path the completion runs on the main thread, unlike on the cached path.
                disposable =
                    fileDownloader.download(url, file )
                        // emit at most one progress update every 2 seconds
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .toFlowable(BackpressureStrategy.LATEST)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { process -> {} },
                            { error ->
                                disposable = Disposables.disposed()
                                // On a download error the completion receives null instead of a
                                // default profile.
                                completion?.invoke(null)
                            },
                            {
                                disposable = Disposables.disposed()
                                // Once the download completes, the file is parsed exactly as a
                                // cached one would be.
                                completion?.invoke(mapProfile(file))
                            }
                        )
            }
            catch (_: Exception)
            {
                // A failure while setting up the chain is treated the same as a download error.
                disposable = Disposables.disposed()
                completion?.invoke(null)
            }
        }
    }

    /**
     * Maps JSON file content to a structured [TelsaRenModel].
     *
     * @param jsonFile The JSON file to parse.
     * @return A mapped [TelsaRenModel], or the default object if parsing fails.
     */
    private fun mapProfile(jsonFile: File): TelsaRenModel {
        // Default profile holding only the id plus empty and zero values; processFileItem mutates
        // this same object, so a failure part way through returns whatever fields were set so far.
        val model = TelsaRenModel(
            bookId,
            "",
            BookFormat.Undecided,
            PageDirection.RightToLeft,
            0,
            emptyMap(),
            0L,
            emptyList(),
            emptyList(),
            null
        )

        try {
            val json = StringBuilder()
            // Lines are joined without their line breaks, which leaves the parsed content
            // unchanged because JSON strings cannot contain raw line breaks.
            BufferedReader(InputStreamReader(FileInputStream(jsonFile))).use { reader ->
                reader.lineSequence().forEach(json::append)
            }

            val bookJson =
                try {
                    // Only JsonSyntaxException is handled here; any other failure, such as an
                    // error while reading the file, falls through to the outer catch.
                    Gson().fromJson(json.toString(), BookJsonModel::class.java)
                } catch (parseException: JsonSyntaxException) {
                    // Log JSON parsing error
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.log("Malformed JSON in book profile")
                    crashlytics.setCustomKey("book_id", bookId)
                    crashlytics.setCustomKey("json_file_path", jsonFile.absolutePath)
                    crashlytics.setCustomKey("json_file_size", jsonFile.length())
                    // Only the first 1000 characters are attached, so a 5000-character file sends
                    // just its beginning.
                    crashlytics.setCustomKey("json_snippet", json.toString().take(1000)) // Avoid logging full JSON
                    crashlytics.recordException(parseException)
                    Log.e(TAG, "Failed to parse JSON for book $bookId: ${parseException.message}", parseException)

                    return model
                }

            // Each item has its own try, so one bad entry is logged and the remaining entries are
            // still applied; an item that is not a JSON object fails the Map cast and is handled
            // the same way.
            bookJson.files.forEach { file ->
                try {
                    processFileItem(file as Map<*, *>, bookJson, model)
                } catch (e: Exception) {
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.log("Error processing book file item")
                    crashlytics.setCustomKey("book_id", bookId)
                    crashlytics.setCustomKey("file_item", file.toString())
                    crashlytics.recordException(e)
                    Log.e(TAG, "Error processing file item for $bookId", e)
                }
            }

        } catch (error: Exception) {
            // Anything not caught further in, such as an unreadable file, is logged here, and the
            // model built so far is still returned.
            logUnexpected(jsonFile, error)
        }

        return model
    }

    /**
     * Processes a single book file item from JSON, extracting metadata and table of contents.
     *
     * @param item The book file entry from the JSON.
     * @param bookJson The parsed [BookJsonModel].
     * @param profile The resulting [TelsaRenModel] instance to be populated.
     */
    private fun processFileItem(item: Map<*, *>, bookJson: BookJsonModel, profile: TelsaRenModel) {
        // Only two names are recognised, both built from the id inside the JSON: <id>.epub marks
        // an EPUB profile and <id>.image150.zip a PDF one, and every other entry is ignored.
        val name = item["name"].toString()
        if (name == "${bookJson.bookId}.epub") {
            profile.format = BookFormat.Epub
            // Sizes accumulate, so if both files are listed with sizes "1048576" and "2097152",
            // fileSize becomes 3145728 and the format is taken from whichever entry came last;
            // parsing through BigDecimal also accepts "1.2E3" as 1200.
            profile.fileSize += BigDecimal(item["size"].toString()).toLong()
            profile.downloadUrl = bookFileUrl("https://books-cdn.example/Books/${bookJson.bookId}/$name")

            // Without EPUB metadata the format, size and URL stay set, while direction, page count
            // and contents keep their defaults.
            val epubMeta = bookJson.metaEpub ?: return
            try {
                profile.pageDirection = PageDirection.fromCode(epubMeta.meta.pageDirection)
                // The three assignments run in order, so an exception in one of them keeps the
                // assignments made before it.
                profile.pageCount = epubMeta.meta.pageCount.toInt()
                profile.toc = epubMeta.toc ?: emptyList()
            } catch (e: Exception) {
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("Error parsing EPUB metadata")
                crashlytics.setCustomKey("book_id", bookId)
                crashlytics.recordException(e)
                Log.e(TAG, "Error parsing EPUB metadata for $bookId", e)
            }
        } else if (name == "${bookJson.bookId}.image150.zip") {
            profile.format = BookFormat.Pdf
            profile.fileSize += BigDecimal(item["size"].toString()).toLong()
            profile.downloadUrl = bookFileUrl("https://books-cdn.example/Books/${bookJson.bookId}/$name")

            // With no PDF metadata the method returns early and skips the audio parsing as well.
            val pdfMeta = bookJson.metaPdf ?: return
            try {
                profile.pageDirection = PageDirection.fromCode(pdfMeta.meta.pageDirection)
                profile.pageCount = pdfMeta.meta.pageCount.toInt()
                profile.toc = pdfMeta.toc ?: emptyList()
            } catch (e: Exception) {
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("Error parsing PDF metadata")
                crashlytics.setCustomKey("book_id", bookId)
                crashlytics.recordException(e)
                Log.e(TAG, "Error parsing PDF metadata for $bookId", e)
            }

            // Add AudioModel
            try {
                // A code list such as "1,3" yields two audio models, codes 1 and 3, each pointing
                // at its own <id>.audio<code>.zip; a piece that is not an integer, such as " 3"
                // with a space, throws before the assignment, so audios keeps its earlier value.
                pdfMeta.meta.audioCode?.let { code ->
                    profile.audios =  code
                            .split(",")
                            .map { audioCode ->
                                AudioModel(
                                    code = audioCode.toInt(),
                                    downloadUrl = bookFileUrl("https://books-cdn.example/Books/${bookJson.bookId}/${bookJson.bookId}.audio$audioCode.zip"),
                                    languageName = AudioCodeModel.findName(audioCode.toInt())
                                )
                            }
                }
            } catch (e: Exception) {
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("Error parsing audio codes")
                crashlytics.setCustomKey("book_id", bookId)
                crashlytics.setCustomKey("audio_code_string", pdfMeta.meta.audioCode ?: "null")
                crashlytics.recordException(e)
                Log.e(TAG, "Error parsing audio codes for $bookId", e)
            }
        }
    }

    /**
     * Logs an unexpected error encountered during profile parsing.
     *
     * @param jsonFile The file that caused the error.
     * @param error The exception thrown.
     */
    private fun logUnexpected(jsonFile: File, error: Exception) {
        // Adds the file path and whether the file still exists to the report, so a missing file
        // can be told apart from a bad one.
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("Unexpected error in mapProfile")
        crashlytics.setCustomKey("book_id", bookId)
        crashlytics.setCustomKey("json_file_path", jsonFile.absolutePath)
        crashlytics.setCustomKey("file_exists", jsonFile.exists())
        crashlytics.recordException(error)
        Log.e(TAG, "Unexpected error in mapProfile for $bookId", error)
    }
}
