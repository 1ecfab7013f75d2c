/*
 * Finishes a downloaded book. It first gets the audio, then unzips the archive into the app's
 * external Books/<bookId> folder. After that it hands off to FetchBookKeyCoroutine, or goes
 * straight to the ready task when no binding is found. A failure at the audio or unzip step
 * removes the local files, posts BookStatus.InCloud and reports an ErrorPresentation through
 * BookManager.notifyCompletion. State is shared only through the BookManager passed in.
 */
package app.sync

import app.init.CallbackFunction
import app.newsbody.TaskLambda
import app.apikey.ErrorPresentation
import app.util4.getAppContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.cores.FileManager
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.models.TelsaRenModel

internal class BookUnzipCoroutine(
    private val manager: BookManager,
    private val profile: TelsaRenModel,
    private val zipFile: File
) {
    /**
     * Status changes use postValue, which LiveData accepts from any thread, because the dispatcher
     * this runs on is not fixed here.
     */
    suspend fun run() {
        // A false result means the audio could not be obtained, so the book goes back to the cloud
        // state and completion gets error D-L202.
        val hasAudioDownloadUrl = manager.downloadAudios(profile)
        if (!hasAudioDownloadUrl) {
            manager.deleteBookFiles()
            manager.statusLiveData.postValue(BookStatus.InCloud.code)
            BookManager.notifyCompletion(errD_L202())
            return
        }

        val zipSource = zipFile
        val completion = CallbackFunction(13)
        val bookshelf = manager.bookshelf
        // A null external files dir makes the !! throw, and the catch below treats that like a
        // failed unzip: the book files and the zip are deleted, D-L201 is reported and completion
        // is told false.
        val outputDir = try {
            val app = TaiwanCloudLibraryApplication.instance
            val dir2 = getAppContext().getExternalFilesDir("Books/${bookshelf.bookId}")!!
            FileManager.unzip(zipSource.path, dir2.path)
            dir2
        } catch (ex: Exception) {
            manager.deleteBookFiles()
            if (zipSource.exists()) zipSource.delete()
            manager.statusLiveData.postValue(BookStatus.InCloud.code)
            BookManager.notifyCompletion(errD_L201())
            completion.invoke(false)
            return
        }

        val readyTask = TaskLambda(zipSource, manager, completion, outputDir, 1)
        // If anything along this chain is null (no application, no user id, no binding for this
        // site), the key fetch is skipped and readyTask runs with null at once.
        val fetchBookKeyTask = FetchBookKeyCoroutine(
            TaiwanCloudLibraryApplication.instance
                ?.bindingRepository
                ?.getBySite(
                    (TaiwanCloudLibraryApplication.instance ?: run {
                        readyTask.invoke(null)
                        return
                    }).accountState.userIdLive.value as String? ?: run {
                        readyTask.invoke(null)
                        return
                    },
                    bookshelf.siteId
                ) ?: run {
                readyTask.invoke(null)
                return
            },
            manager,
            readyTask
        )
        GlobalScope.launch(Dispatchers.IO) { fetchBookKeyTask.run() }
    }

    private fun errD_L201(): ErrorPresentation {
        return ErrorPresentation(
            "D-L201",
            "\u66f8\u7c4d\u89e3\u58d3\u7e2e\u5931\u6557\uff0c\u8acb\u91cd\u65b0\u4e0b\u8f09\u5f8c\u518d\u8a66\u3002"
        )
    }

    private fun errD_L202(): ErrorPresentation {
        return ErrorPresentation(
            "D-L202",
            "\u97f3\u8a0a\u6a94\u6848\u8655\u7406\u5931\u6557\uff0c\u8acb\u91cd\u65b0\u4e0b\u8f09\u5f8c\u518d\u8a66\u3002"
        )
    }
}
