/*
 * Loads the profile of one book: getData uses the cached JSON under the app's external Books
 * folder, or downloads it first, and passes the mapped model to the callback. mapProfile turns
 * that JSON into a TelsaRenModel, choosing EPUB or PDF by the listed file names and filling size,
 * download path, page data, table of contents and audio tracks. Parse failures are logged to
 * Crashlytics and Logcat and leave the affected fields at their defaults. The callback gets null
 * when bookId is blank or the download fails or cannot start.
 */
package app.telsaren

import android.util.Log
import app.download.FileDownloadTask
import app.download.FileDownloader
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.BookFormat
import tw.zallevia.voler.enums.PageDirection
import tw.zallevia.voler.models.AudioCodeModel
import tw.zallevia.voler.models.AudioModel
import tw.zallevia.voler.models.BookJsonModel
import tw.zallevia.voler.models.TelsaRenModel

class TelsaRenRepository(val bookId: String) {

    /**
     * Created on the first download and reused by later calls on this instance; the cached-file
     * path never touches it.
     */
    val downloaderLazy: Lazy<FileDownloader> = lazy { FileDownloader() }

    fun getData(callback: (TelsaRenModel?) -> Unit) {
        if (!bookId.isNullOrBlank()) {
            // The folder is the external Books directory plus bookId; a null external directory
            // makes !! throw here, outside the try, so the exception reaches the caller.
            val path = TaiwanCloudLibraryApplication.context.getExternalFilesDir("Books")!!
                .path + "/" + bookId
            val jsonFile = File("$path/$bookId.json")
            // A cached profile is mapped and passed back at once, on the calling thread, with no
            // download.
            if (jsonFile.exists()) {
                callback.invoke(mapProfile(jsonFile))
            } else {
                // mkdir makes only the bookId folder; its parent comes from getExternalFilesDir
                // above.
                if (!File(path).isDirectory) File(path).mkdir()
                try {
                    val fileUrl = "http://files.example/Books/$bookId/$bookId.json"
                    val downloader = downloaderLazy.value
                    // Progress values are ignored, a failure or the 30 second timeout gives null,
                    // and completion maps the file just written; the download runs on the io
                    // scheduler while mapProfile and the callback run on the main thread.
                    Single.create(FileDownloadTask(fileUrl, 0L, downloader, jsonFile))
                        .timeout(30, TimeUnit.SECONDS)
                        .toFlowable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            Consumer<Long> { },
                            Consumer<Throwable> { callback.invoke(null) },
                            Action { callback.invoke(mapProfile(jsonFile)) }
                        )
                } catch (e: Exception) {
                    // Only errors thrown while building the chain land here; download errors go to
                    // the error consumer above.
                    callback.invoke(null)
                }
            }
        } else {
            // BookId 為空值，記錄到 Firebase Crashlytics
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("error_type", "book_profile_null_book_id")
                log("TelsaRenRepository.getData() called with null or blank bookId")
                recordException(IllegalArgumentException("bookId is null or blank"))
            }
            Log.e("TelsaRenRepository", "TelsaRenRepository.getData() called with null or blank bookId")
            callback.invoke(null)
        }
    }

    /**
     * Failures are caught at three levels, file and JSON, each file entry, and each metadata
     * block, so a bad part leaves only its own fields at their defaults.
     */
    fun mapProfile(file: File): TelsaRenModel {
        val book = TelsaRenModel(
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
            // Joins lines with no separator, which JSON tolerates between tokens; for example the
            // lines { and "a":1} give {"a":1}. useLines closes the reader.
            val jsonString = BufferedReader(InputStreamReader(FileInputStream(file))).useLines { lines ->
                lines.fold(StringBuilder()) { builder, line ->
                    builder.append(line)
                }.toString()
            }
            // Only a syntax error returns early here; other failures in the code below reach the
            // outer catch.
            val bookJson = try {
                Gson().fromJson(jsonString, BookJsonModel::class.java)
            } catch (jsonException: JsonSyntaxException) {
                // 記錄 JSON 解析失敗到 Firebase Crashlytics
                FirebaseCrashlytics.getInstance().apply {
                    log("Malformed JSON in book profile")
                    setCustomKey("book_id", bookId)
                    setCustomKey("json_file_path", file.absolutePath)
                    setCustomKey("json_file_size", file.length())
                    setCustomKey("json_snippet", jsonString.take(1000)) // Log first 1000 chars
                    recordException(jsonException)
                }
                Log.e("TelsaRenRepository", "Failed to parse JSON for book $bookId: ${jsonException.message}", jsonException)
                return book // Return empty book profile as fallback
            }

            // Each entry has its own try, so a malformed entry is logged and the rest are still
            // read. Matching entries overwrite format and download path, so the last match wins,
            // while sizes add up.
            for (item in bookJson.files) {
                try {
                    // A missing name becomes the text "null", which matches neither branch, so the
                    // entry is skipped.
                    val fileName = item["name"].toString()
                    // For bookId B1 this matches B1.epub; the branch below matches B1.image150.zip
                    // and selects PDF.
                    if (fileName == bookJson.bookId + ".epub") {
                        book.format = BookFormat.Epub
                        // Going through BigDecimal accepts a size written as 1234 or 1234.0,
                        // giving 1234; a non-numeric size throws and ends this entry with the
                        // format already set.
                        book.fileSize += item["size"].toString().toBigDecimal().toLong()
                        book.downloadUrl =
                            "http://files.example/Books/${bookJson.bookId}/$fileName"
                        bookJson.metaEpub?.let { meta ->
                            try {
                                // Metadata has its own try, so a bad value keeps the size and path
                                // set above; fields assigned before the failing one stay updated.
                                book.pageDirection = PageDirection.fromCode(meta.meta.pageDirection)
                                book.pageCount = meta.meta.pageCount.toInt()
                                book.toc = meta.toc ?: emptyList<Map<String, Any>>()
                            } catch (e: Exception) {
                                // 記錄 EPUB 元資料解析錯誤
                                FirebaseCrashlytics.getInstance().apply {
                                    log("Error parsing EPUB metadata")
                                    setCustomKey("book_id", bookId)
                                    recordException(e)
                                }
                                Log.e("TelsaRenRepository", "Error parsing EPUB metadata for $bookId", e)
                            }
                        }
                    } else if (fileName == bookJson.bookId + ".image150.zip") {
                        book.format = BookFormat.Pdf
                        book.fileSize += item["size"].toString().toBigDecimal().toLong()
                        book.downloadUrl =
                            "http://files.example/Books/${bookJson.bookId}/$fileName"
                        // Only the PDF branch reads audio codes, in a separate try so a metadata
                        // error does not skip them.
                        bookJson.metaPdf?.let { meta ->
                            try {
                                book.pageDirection = PageDirection.fromCode(meta.meta.pageDirection)
                                book.pageCount = meta.meta.pageCount.toInt()
                                book.toc = meta.toc ?: emptyList<Map<String, Any>>()
                            } catch (e: Exception) {
                                // 記錄 PDF 元資料解析錯誤
                                FirebaseCrashlytics.getInstance().apply {
                                    log("Error parsing PDF metadata")
                                    setCustomKey("book_id", bookId)
                                    recordException(e)
                                }
                                Log.e("TelsaRenRepository", "Error parsing PDF metadata for $bookId", e)
                            }

                            try {
                                meta.meta.audioCode?.let { codes ->
                                    var audios = emptyList<AudioModel>()
                                    // A value such as 1,3 yields two tracks whose paths end in
                                    // .audio1.zip and .audio3.zip; an empty or space-padded code
                                    // fails parseInt and drops the whole list.
                                    for (code in codes.split(",")) {
                                        val type = Integer.parseInt(code)
                                        val url =
                                            "http://files.example/Books/${bookJson.bookId}/${bookJson.bookId}.audio$code.zip"
                                        val name = AudioCodeModel.findName(code.toInt())
                                        audios = audios + AudioModel(type, url, name)
                                    }
                                    // Assigned only after every code parsed, so a failure leaves
                                    // the earlier audios untouched.
                                    book.audios = audios
                                }
                            } catch (e: Exception) {
                                // 記錄音訊代碼解析錯誤
                                FirebaseCrashlytics.getInstance().apply {
                                    log("Error parsing audio codes")
                                    setCustomKey("book_id", bookId)
                                    setCustomKey("audio_code_string", meta.meta.audioCode ?: "null")
                                    recordException(e)
                                }
                                Log.e("TelsaRenRepository", "Error parsing audio codes for $bookId", e)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 捕捉 files 迴圈中的任何其他錯誤
                    FirebaseCrashlytics.getInstance().apply {
                        log("Error processing book file item")
                        setCustomKey("book_id", bookId)
                        setCustomKey("file_item", item.toString())
                        recordException(e)
                    }
                    Log.e("TelsaRenRepository", "Error processing file item for $bookId", e)
                }
            }
        } catch (e: Exception) {
            // 捕捉檔案讀取或其他未預期的錯誤
            FirebaseCrashlytics.getInstance().apply {
                // Reached by read errors such as a missing file, or any failure outside the
                // per-entry catches; whatever was filled so far is returned.
                log("Unexpected error in mapProfile")
                setCustomKey("book_id", bookId)
                setCustomKey("json_file_path", file.absolutePath)
                setCustomKey("file_exists", file.exists())
                recordException(e)
            }
            Log.e("TelsaRenRepository", "Unexpected error in mapProfile for $bookId", e)
        }
        return book
    }

}
