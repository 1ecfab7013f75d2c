/*
 * Keeps one bookshelf row in step with LiveData. In mode 0 it receives an Int status code and sets
 * which progress, label, download and open views show; for a downloaded book it also works out how
 * far the user has read. In any other mode it receives a download fraction as a Double and moves
 * the progress circle. It writes the percent label only while the book is Downloading, so the
 * Processing and Paused labels set in mode 0 are not overwritten.
 */
package app.bookshelf.ui

import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import app.sync.BookManager
import app.sync.AppPaths
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.math.min
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.BookStatus
import tw.zallevia.voler.models.BookJsonModel

/**
 * source must be a Bookshelf in mode 0 and a BookManager in other modes, and the observed value
 * must be an Int or a Double to match.
 */
class BookStatusObserver constructor(private val owner: BookshelfViewHolder, private val source: Any, val mode: Int) : Observer<Any> {
    override fun onChanged(value: Any) {
        when (mode) {
            0 -> {
                val book = source as Bookshelf
                val status = value as Int
                owner.apply {
                    progressContainer.visibility = if (
                        status == BookStatus.Downloading.code
                        || status == BookStatus.Processing.code
                        || status == BookStatus.Paused.code) View.VISIBLE else View.INVISIBLE
                    progressCircle.visibility = if (
                        status == BookStatus.Downloading.code
                        || status == BookStatus.Paused.code) View.VISIBLE else View.INVISIBLE
                    divider.visibility = if (status == BookStatus.Processing.code) View.VISIBLE else View.GONE
                    // Downloading sets only the color; the percent text itself comes from the
                    // progress observer in the other mode.
                    if (status == BookStatus.Downloading.code) {
                        percentText.visibility = View.VISIBLE
                        percentText.setTextColor(Color.WHITE)
                    } else if (status == BookStatus.Processing.code) {
                        percentText.visibility = View.VISIBLE
                        percentText.text = "處理中"
                        percentText.setTextColor(Color.DKGRAY)
                    } else if (status == BookStatus.Paused.code) {
                        percentText.visibility = View.VISIBLE
                        percentText.text = "已暫停"
                        percentText.setTextColor(Color.WHITE)
                    } else {
                        // Clearing the text keeps a reused holder from showing a label left over
                        // from its last status.
                        percentText.visibility = View.GONE
                        percentText.text = ""
                    }
                    downloadContainer?.visibility =
                        if (status == BookStatus.InCloud.code) View.VISIBLE
                        else View.GONE
                    openContainer?.visibility =
                        if (status == BookStatus.Downloaded.code) View.VISIBLE
                        else View.GONE
                    // Reading fraction: a stored positive progress wins, clamped to 1. Otherwise
                    // the saved page index is divided by the page count from the book's JSON. With
                    // no user, no footprint or no usable count, the bar shows 0.
                    if (status == BookStatus.Downloaded.code) {
                        var readFraction = 0f
                        val userId = TaiwanCloudLibraryApplication.instance?.accountState?.userIdLive?.value
                        if (userId != null) {
                            val infoManager = TaiwanCloudLibraryApplication.instance!!
                            // The footprint is read from the database directly inside onChanged,
                            // keyed by user id and book id.
                            val footprint = (infoManager.mainDatabase.footprintsDao().getById(
                                userId,
                                book.bookId
                            ))
                            if (footprint != null) {
                                val percent = footprint.progress
                                if (percent != null && percent > 0f) {
                                    readFraction = min(percent, 1F)
                                } else {
                                    val pageIndex = footprint.pageIndex.toIntOrNull()
                                    if (pageIndex != null && pageIndex > 0) {
                                        val path = AppPaths.booksDir?.path
                                        // The page-based fallback runs only if the first page
                                        // image exists in the book's folder under booksDir.
                                        val file = File("$path/${book.bookId}/P0001.jpg")
                                        if (file.exists()) {
                                            var pageCount = 0;
                                            try {
                                                val json = File("$path/${book.bookId}/${book.bookId}.json")
                                                if (json.exists()) {
                                                    val text = InputStreamReader(FileInputStream(json), Charsets.UTF_8).use {
                                                        it.readText()
                                                    }
                                                    val jsonObject = Gson().fromJson(text, BookJsonModel::class.java)
                                                    // A missing meta path or a count that isn't a number
                                                    // leaves pageCount at 0, which skips the division.
                                                    pageCount = jsonObject.metaPdf?.meta?.pageCount?.toIntOrNull() ?: 0
                                                }
                                            } catch (e: Exception) {
                                                // an unreadable book json leaves the page count at 0
                                            }
                                            if (pageCount > 0) {
                                                // Example: page index 30 of 120 pages gives 0.25,
                                                // shown as 25; an index past the last page is
                                                // clamped to 1.
                                                readFraction = min(pageIndex.toFloat() / pageCount, 1F)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The holder must have a progressBar when a Downloaded status arrives,
                        // since the !! throws otherwise; other statuses tolerate its absence.
                        progressBar!!.visibility = View.VISIBLE
                        progressBar.progress = (readFraction * 100).toInt()
                    } else {
                        progressBar?.visibility = View.GONE
                    }
                }
            }
            else -> {
                // Example: 0.427 becomes 42, because toInt truncates, and that value feeds both
                // the circle and the label.
                val percent = ((value as Double) * 100).toInt()
                owner.apply {
                    progressCircle.setProgressWithAnimation(percent)
                    val book = source as BookManager
                    if (book.statusLiveData.value != null && book.statusLiveData.value == BookStatus.Downloading.code) {
                        percentText.text = "${percent}%"
                    }
                }
            }
        }
    }

}
