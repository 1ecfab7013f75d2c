package app.image

import android.graphics.Bitmap
import kotlinx.coroutines.sync.Semaphore

internal object ThumbnailMutexRunner {

    // At most three thumbnails are rendered at the same time.
    private val mutex = Semaphore(3)

    suspend fun runLocked(fetcher: PageThumbnailFetcher): Bitmap? {
        // Released in finally, so a failed or cancelled fetch frees its slot.
        mutex.acquire()
        try {
            return fetcher.fetch()
        } finally {
            mutex.release()
        }
    }
}
