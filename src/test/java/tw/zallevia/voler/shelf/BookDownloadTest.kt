package tw.zallevia.voler.shelf

import android.app.Application
import app.sync.DownloadProgress
import app.sync.FileDownloadTask2
import app.sync.HttpClientHolder
import io.reactivex.Observable
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * Job 50, the download step that is in the build so far: a book file from the stub server through
 * FileDownloadTask2 (whole, then resumed with Range from a partial file) and DownloadProgress.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookDownloadTest {
    @Test
    fun bookFileDownloadsWholeAndResumed() {
        val server = StubServer.start(0)
        try {
            val url = server.baseUrl + "Books/EB0001/EB0001.epub"
            val served = URL(url).readBytes()
            val http = HttpClientHolder(OkHttpClient())
            val dir = createTempDir()

            val whole = File(dir, "whole.zip")
            val percents = Observable.create(FileDownloadTask2(url, 0L, http, whole)).toList().blockingGet()
            assertArrayEquals(served, whole.readBytes())
            assertEquals(100L, percents.last())

            // A partial file resumes from its length: the server answers 206 and the rest is appended.
            val resumed = File(dir, "resumed.zip").apply { writeBytes(served.copyOf(served.size / 2)) }
            Observable.create(FileDownloadTask2(url, resumed.length(), http, resumed)).blockingSubscribe()
            assertArrayEquals(served, resumed.readBytes())

            val audioLike = File(dir, "plain.zip")
            assertTrue(runBlocking { DownloadProgress(http).fileDownloadCoroutine(url, audioLike) })
            assertArrayEquals(served, audioLike.readBytes())
        } finally {
            server.stop()
        }
    }
}
