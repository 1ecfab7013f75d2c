package app.controller

import app.sync.AppPaths
import app.sync.RequestSigner
import app.sync.KeyStoreEntry
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import androidx.core.content.ContextCompat
import java.io.File
import kotlin.NoWhenBranchMatchedException
import kotlin.math.roundToInt
import org.json.JSONObject
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.enums.Theme
import tw.zallevia.voler.models.FontModel

/**
 * The id decides which viewer value arrives and what type it must be. A value of another type
 * fails at the cast.
 */
class ViewerStateHandler(private val id: Int, private val activity: EpubViewerActivity) :
    (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (this.id) {
            0 -> {
                val resumeScript = value as JSONObject
                // Asks the page for its content after a resume. A requested typography reload is
                // answered once by making the web view opaque again.
                activity.requireEpubWebViewer().runScript("getCurrentPageContent();")
                if (activity.typographyReloadRequested) {
                    activity.typographyReloadRequested = false
                    activity.runOnUiThread(
                        ViewerUiUpdater(
                            1,
                            activity
                        )
                    )
                }
            }

            1 -> {
                val chapter = value as String?
                val title = activity.displayTitle
                // A blank title hides the view instead of showing an empty line.
                if (title.isBlank()) {
                    activity.binding!!.titleText.setVisibility(View.GONE)
                } else {
                    activity.binding!!.titleText.setText(title)
                    activity.binding!!.titleText.setVisibility(View.VISIBLE)
                }
                activity.updateInfoBars()
            }

            2 -> {
                val page = value as Int?
                activity.updateInfoBars()
            }

            3 -> {
                val total = value as Int?
                activity.updateInfoBars()
            }

            4 -> {
                val locked = value as Boolean?
                activity.pageInfoLocked = locked == true
                // The page info is cached after the lock state changes and before the bars are
                // redrawn, so the bars read the new state. A null value counts as unlocked.
                activity.cachePageInfo()
                activity.updateInfoBars()
            }

            5 -> {
                val hidden = value as Boolean?
                activity.infoBarsHidden = hidden == true
                // A null value counts as not hidden.
                activity.updateInfoBars()
            }

            6 -> {
                val progress = value as Double
                activity.binding!!.progressSeekBar.setVisibility(View.VISIBLE)
                // Progress is a fraction. The seek bar gets thousandths and the label gets whole
                // percent, e.g. 0.4567 gives 457 and "46%".
                activity.binding!!.progressSeekBar.progress = (progress * 1000).roundToInt()
                activity.binding!!.progressText.setText(
                    StringBuilder().append((progress * 100).roundToInt()).append('%').toString()
                )
                activity.updateInfoBars()
            }

            7 -> {
                val code = value as Int?
                activity.themeCode = code
                // Every marker is reset first, so only the chosen theme ends up marked and its
                // button hidden.
                activity.binding!!.whiteThemeSelected.setVisibility(View.GONE)
                activity.binding!!.yellowThemeSelected.setVisibility(View.GONE)
                activity.binding!!.grayThemeSelected.setVisibility(View.GONE)
                activity.binding!!.blackThemeSelected.setVisibility(View.GONE)
                activity.binding!!.whiteThemeButton.setVisibility(View.VISIBLE)
                activity.binding!!.yellowThemeButton.setVisibility(View.VISIBLE)
                activity.binding!!.grayThemeButton.setVisibility(View.VISIBLE)
                activity.binding!!.blackThemeButton.setVisibility(View.VISIBLE)
                // Mark the chosen theme and paint the reader background with its colour
                when (Theme.Companion.fromCode(code)) {
                    Theme.White -> {
                        activity.binding!!.whiteThemeSelected.setVisibility(View.VISIBLE)
                        activity.binding!!.whiteThemeButton.setVisibility(View.GONE)
                        val color = ContextCompat.getColor(activity, 2131034918)
                        activity.binding!!.rootLayout.setBackgroundColor(color)
                        activity.binding!!.pageContainer.setBackgroundColor(color)
                    }

                    Theme.Yellow -> {
                        activity.binding!!.yellowThemeSelected.setVisibility(View.VISIBLE)
                        activity.binding!!.yellowThemeButton.setVisibility(View.GONE)
                        val color = ContextCompat.getColor(activity, 2131034919)
                        activity.binding!!.rootLayout.setBackgroundColor(color)
                        activity.binding!!.pageContainer.setBackgroundColor(color)
                    }

                    Theme.Gray -> {
                        activity.binding!!.grayThemeSelected.setVisibility(View.VISIBLE)
                        activity.binding!!.grayThemeButton.setVisibility(View.GONE)
                        val color = ContextCompat.getColor(activity, 2131034917)
                        activity.binding!!.rootLayout.setBackgroundColor(color)
                        activity.binding!!.pageContainer.setBackgroundColor(color)
                    }

                    Theme.Black -> {
                        activity.binding!!.blackThemeSelected.setVisibility(View.VISIBLE)
                        activity.binding!!.blackThemeButton.setVisibility(View.GONE)
                        val color = ContextCompat.getColor(activity, 2131034916)
                        activity.binding!!.rootLayout.setBackgroundColor(color)
                        activity.binding!!.pageContainer.setBackgroundColor(color)
                    }
                }
                // Dark themes get a light text colour
                val textColorRes = when (Theme.Companion.fromCode(code)) {
                    Theme.White, Theme.Yellow -> 2131034146
                    Theme.Gray, Theme.Black -> 2131034927
                }
                val textColor = activity.getResources().getColor(textColorRes, null)
                activity.binding!!.headerText.setTextColor(textColor)
                activity.binding!!.footerText.setTextColor(textColor)
                activity.binding!!.chapterText.setTextColor(textColor)
                activity.binding!!.pageText.setTextColor(textColor)
                // The loading flag counts as true only when it holds true. A null flag counts as
                // false.
                activity.applyTheme(
                    activity.loadingFlag.d() == true,
                    Theme.Companion.fromCode(code)
                )
                activity.updateThemeControls()
            }

            8 -> {
                val lineSpacing = value as Double?
                activity.binding!!.lineSpacingSeekBar.progress =
                    activity.requireEpubWebViewer().lineSpacingProgress()
            }

            9 -> {
                val index = value as Int?
                val webViewer = activity.requireEpubWebViewer()
                // A null index throws. An index out of range falls back to the first font, which
                // throws if the font list is empty.
                val model: FontModel? = webViewer.fonts.getOrNull(index!!)
                val name = model?.name ?: activity.requireEpubWebViewer().fonts.first().name
                activity.binding!!.fontNameText.setText("\u5b57\u578b\uff1a" + name)
            }

            10 -> {
                val fontScale = value as Double
                // Font scale moves in steps of 0.2 from 1.0: 1.0 gives 0, 1.6 gives 3 and 0.8
                // gives -1.
                activity.binding!!.fontSizeSeekBar.progress =
                    Math.round((fontScale - 1.0) / 0.2).toInt()
            }

            11 -> {
                val visible = value as Boolean
                if (visible) {
                    activity.binding!!.topMenuBar.setVisibility(View.VISIBLE)
                    activity.binding!!.bottomMenuBar.setVisibility(View.VISIBLE)
                } else {
                    activity.binding!!.topMenuBar.setVisibility(View.GONE)
                    activity.binding!!.bottomMenuBar.setVisibility(View.GONE)
                    // Hiding the menus also clears the progress and busy flags.
                    activity.progressFlag.k(false)
                    activity.busyFlag.k(false)
                }
                // The theme is applied again, because its look depends on whether the menus are
                // showing.
                activity.applyTheme(
                    visible,
                    Theme.Companion.fromCode(activity.themeCode)
                )
            }

            12 -> activity.binding!!.fontSettingsPanel.setVisibility(
                if (value as Boolean) View.VISIBLE else View.GONE
            )
            13 -> activity.binding!!.themeSettingsPanel.setVisibility(
                if (value as Boolean) View.VISIBLE else View.GONE
            )
            14 -> {
                val bookmarked = value as Boolean?
                when (bookmarked) {
                    true -> {
                        val tint: ColorStateList =
                            activity.getResources().getColorStateList(2131034150, null)
                        activity.binding!!.bookmarkButton.setImageTintList(tint)
                        activity.binding!!.bookmarkButton.setImageResource(2131165332)
                    }

                    false -> {
                        val tint: ColorStateList =
                            activity.getResources().getColorStateList(2131034146, null)
                        activity.binding!!.bookmarkButton.setImageTintList(tint)
                        activity.binding!!.bookmarkButton.setImageResource(2131165331)
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
            }

            else -> {
                val visible = value as Boolean
                // The cover is shown only if the file exists and the application, the bookshelf
                // entry and its key are all present. Otherwise the current cover is left as it is.
                // A false value never hides it.
                if (visible) {
                    val imagePath: String? = activity.requireEpubWebViewer().resolvedImagePath
                    if (imagePath != null) {
                        var bitmap: Bitmap? = null
                        val imageFile = File(imagePath)
                        if (imageFile.exists()) {
                            val application: TaiwanCloudLibraryApplication? =
                                TaiwanCloudLibraryApplication.instance
                            if (application != null) {
                                val bookshelf: Bookshelf? = application.getMainDatabase()
                                    .bookshelfDao().get(activity.seqNo)
                                if (bookshelf != null) {
                                    val key: String? = bookshelf.key
                                    if (key != null) {
                                        // The image file is encrypted with the book's key
                                        val bookId: String = activity.bookId
                                        val appContext: Context = AppPaths.appContext
                                        // Each step feeds the next: the salt comes from the book
                                        // id, the stored key is decrypted, then unwrapped, then
                                        // parsed as UTF-8 text, and only then is the file
                                        // decrypted.
                                        val salt = RequestSigner.deriveSalt(bookId)
                                        val wrappedKey: ByteArray = RequestSigner.decryptKey(
                                            bookId,
                                            KeyStoreEntry(salt, key)
                                        )
                                        val keyBytes: ByteArray =
                                            RequestSigner.unwrapKey(activity.bookId, wrappedKey)
                                        val imageBytes: ByteArray = RequestSigner.decryptFile(
                                            imageFile,
                                            RequestSigner.parseKey(String(keyBytes, Charsets.UTF_8))
                                        )
                                        bitmap = BitmapFactory.decodeByteArray(
                                            imageBytes,
                                            0,
                                            imageBytes.size
                                        )
                                    }
                                }
                            }
                        }
                        // If the bytes don't decode to an image, the bitmap stays null and the
                        // cover is left unchanged.
                        if (bitmap != null) {
                            activity.binding!!.coverImage.setImageBitmap(bitmap)
                            activity.binding!!.coverContainer.setVisibility(View.VISIBLE)
                        }
                    }
                }
            }
        }
    }
}
