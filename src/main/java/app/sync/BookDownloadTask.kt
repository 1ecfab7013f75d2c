package app.sync

import io.reactivex.disposables.Disposables
import io.reactivex.functions.Action
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.models.TelsaRenModel

/**
 * Kind 0: the end of a book's zip download. The book moves to Processing (progress held at 0.99)
 * and BookUnzipCoroutine finishes it off the main thread: audio, unzip, book key.
 */
internal class BookDownloadTask(
    private val manager: BookManager,
    private val profile: TelsaRenModel,
    private val file: File,
    private val kind: Int,
) : Action {
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    override fun run() {
        manager.statusLiveData.value = BookStatus.Processing.code
        manager.progressLiveData.value = 0.99
        manager.downloadState = Disposables.disposed()
        GlobalScope.launch(Dispatchers.IO) {
            BookUnzipCoroutine(manager, profile, file).run()
        }
    }
}
