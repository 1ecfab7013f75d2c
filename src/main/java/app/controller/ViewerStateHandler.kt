/*
 * Callback whose id selects which piece of reader state it mirrors into the activity's views. The
 * incoming value is cast to the type that id expects (JSONObject, String, Int, Boolean or Double),
 * so a value of another type throws ClassCastException. Ids 1 to 6 end by refreshing the info
 * bars. Ids 7 to 10 sync the theme, spacing, font and size controls, ids 11 to 14 toggle menus,
 * panels and the bookmark icon, and any other id shows an image from the book.
 */
package app.controller

import app.sync.ContentRoute
import app.sync.KeyParams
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

class ViewerStateHandler(private val id: Int, private val activity: EpubViewerActivity) :
    (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (this.id) {
            0 -> {
                val resumeScript = value as JSONObject
                // Every id-0 update asks the page script for the current page content. A pending
                // typography reload request is consumed once and handed to ViewerUiUpdater 1,
                // which makes the web view opaque again.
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
                val title = activity.getDisplayTitle()
                // A blank title, empty or only whitespace, hides the chapter line instead of
                // showing an empty one.
                if (title.isBlank()) {
                    activity.binding.menuChapterText.setVisibility(View.GONE)
                } else {
                    activity.binding.menuChapterText.setText(title)
                    activity.binding.menuChapterText.setVisibility(View.VISIBLE)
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
                activity.cachePageInfo()
                activity.updateInfoBars()
            }

            5 -> {
                val hidden = value as Boolean?
                activity.infoBarsHidden = hidden == true
                activity.updateInfoBars()
            }

            6 -> {
                val progress = value as Double
                activity.binding.percentageSlider.setVisibility(View.VISIBLE)
                // The progress is a fraction scaled to thousandths for the slider and to whole
                // percent for the label. Example: 0.4567 sets the slider to 457 and the label to
                // "46%".
                activity.binding.percentageSlider.progress = (progress * 1000).roundToInt()
                activity.binding.percentageLabel.setText(
                    StringBuilder().append((progress * 100).roundToInt()).append('%').toString()
                )
                activity.updateInfoBars()
            }

            7 -> {
                val code = value as Int?
                activity.themeCode = code ?: Theme.Light.code
                // All four check marks are hidden and all four plain images are shown first, so
                // only the chosen theme ends up marked.
                activity.binding.themeSelectorLightCheckImage.setVisibility(View.GONE)
                activity.binding.themeSelectorYellowingCheckImage.setVisibility(View.GONE)
                activity.binding.themeSelectorGrayCheckImage.setVisibility(View.GONE)
                activity.binding.themeSelectorDarkCheckImage.setVisibility(View.GONE)
                activity.binding.themeSelectorLightImage.setVisibility(View.VISIBLE)
                activity.binding.themeSelectorYellowingImage.setVisibility(View.VISIBLE)
                activity.binding.themeSelectorGrayImage.setVisibility(View.VISIBLE)
                activity.binding.themeSelectorDarkImage.setVisibility(View.VISIBLE)
                // Mark the chosen theme and paint the reader background with its colour
                when (Theme.Companion.fromCode(code)) {
                    Theme.Light -> {
                        activity.binding.themeSelectorLightCheckImage.setVisibility(View.VISIBLE)
                        activity.binding.themeSelectorLightImage.setVisibility(View.GONE)
                        val color = ContextCompat.getColor(activity, 2131034918)
                        activity.binding.root.setBackgroundColor(color)
                        activity.binding.epubLayout.setBackgroundColor(color)
                    }

                    Theme.Yellowing -> {
                        activity.binding.themeSelectorYellowingCheckImage.setVisibility(View.VISIBLE)
                        activity.binding.themeSelectorYellowingImage.setVisibility(View.GONE)
                        val color = ContextCompat.getColor(activity, 2131034919)
                        activity.binding.root.setBackgroundColor(color)
                        activity.binding.epubLayout.setBackgroundColor(color)
                    }

                    Theme.Gray -> {
                        activity.binding.themeSelectorGrayCheckImage.setVisibility(View.VISIBLE)
                        activity.binding.themeSelectorGrayImage.setVisibility(View.GONE)
                        val color = ContextCompat.getColor(activity, 2131034917)
                        activity.binding.root.setBackgroundColor(color)
                        activity.binding.epubLayout.setBackgroundColor(color)
                    }

                    Theme.Dark -> {
                        activity.binding.themeSelectorDarkCheckImage.setVisibility(View.VISIBLE)
                        activity.binding.themeSelectorDarkImage.setVisibility(View.GONE)
                        val color = ContextCompat.getColor(activity, 2131034916)
                        activity.binding.root.setBackgroundColor(color)
                        activity.binding.epubLayout.setBackgroundColor(color)
                    }
                }
                // Dark themes get a light text colour
                val textColorRes = when (Theme.Companion.fromCode(code)) {
                    Theme.Light, Theme.Yellowing -> 2131034146
                    Theme.Gray, Theme.Dark -> 2131034927
                }
                val textColor = activity.getResources().getColor(textColorRes, null)
                activity.binding.topInfoBarPrimary.setTextColor(textColor)
                activity.binding.bottomInfoBarPrimary.setTextColor(textColor)
                activity.binding.topInfoBarSecondary.setTextColor(textColor)
                activity.binding.bottomInfoBarSecondary.setTextColor(textColor)
                // A null loading flag counts as false when passed to applyTheme.
                activity.applyTheme(
                    activity.getLoadingFlag().value == true,
                    Theme.Companion.fromCode(code)
                )
                activity.updateThemeControls()
            }

            8 -> {
                val lineSpacing = value as Double?
                activity.binding.lineSpacingSeekbar.progress =
                    activity.requireEpubWebViewer().currentLineSpaceIndex()
            }

            9 -> {
                val index = value as Int?
                val webViewer = activity.requireEpubWebViewer()
                // getOrNull returns null for an index outside the font list, and the label then
                // falls back to the first font's name.
                val model: FontModel? = webViewer.fonts.getOrNull(index!!)
                val name = model?.name ?: activity.requireEpubWebViewer().fonts.first().name
                activity.binding.themeFontText.setText("\u5b57\u578b\uff1a" + name)
            }

            10 -> {
                val fontScale = value as Double
                // The font scale maps to seekbar steps of 0.2 starting at 1.0. Example: 1.0 gives
                // 0, 1.4 gives 2 and 2.0 gives 5.
                activity.binding.fontSizeSeekbar.progress =
                    Math.round((fontScale - 1.0) / 0.2).toInt()
            }

            11 -> {
                val visible = value as Boolean
                if (visible) {
                    activity.binding.upperMenuLayout.setVisibility(View.VISIBLE)
                    activity.binding.lowerMenuLayout.setVisibility(View.VISIBLE)
                } else {
                    // Hiding the menus also clears the progress and busy flags. Showing them
                    // leaves those flags as they are.
                    activity.binding.upperMenuLayout.setVisibility(View.GONE)
                    activity.binding.lowerMenuLayout.setVisibility(View.GONE)
                    activity.getProgressFlag().value = false
                    activity.getBusyFlag().value = false
                }
                // applyTheme receives the menu visibility and the theme decoded from the stored
                // themeCode.
                activity.applyTheme(
                    visible,
                    Theme.Companion.fromCode(activity.themeCode)
                )
            }

            // Ids 12 and 13 show or hide the style and settings panels straight from the Boolean
            // value.
            12 -> activity.binding.epubStyleLayout.setVisibility(
                if (value as Boolean) View.VISIBLE else View.GONE
            )
            13 -> activity.binding.epubSettingsLayout.setVisibility(
                if (value as Boolean) View.VISIBLE else View.GONE
            )
            14 -> {
                val bookmarked = value as Boolean?
                when (bookmarked) {
                    true -> {
                        val tint: ColorStateList =
                            activity.getResources().getColorStateList(2131034150, null)
                        activity.binding.bookmarkIcon.setImageTintList(tint)
                        activity.binding.bookmarkIcon.setImageResource(2131165332)
                    }

                    false -> {
                        val tint: ColorStateList =
                            activity.getResources().getColorStateList(2131034146, null)
                        activity.binding.bookmarkIcon.setImageTintList(tint)
                        activity.binding.bookmarkIcon.setImageResource(2131165331)
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
            }

            else -> {
                // This branch handles every id not listed above. A false value does nothing, and
                // in particular it does not hide an image viewer that is already open.
                val visible = value as Boolean
                if (visible) {
                    // Each check in this chain must pass: a resolved path, an existing file, an
                    // application instance, a bookshelf row and a stored key. If any one fails,
                    // the bitmap stays null and the viewer is not shown.
                    val imagePath: String? = activity.requireEpubWebViewer().resolvedImagePath
                    if (imagePath != null) {
                        var bitmap: Bitmap? = null
                        val imageFile = File(imagePath)
                        if (imageFile.exists()) {
                            val application: TaiwanCloudLibraryApplication? =
                                TaiwanCloudLibraryApplication.instance
                            if (application != null) {
                                val bookshelf: Bookshelf? = application.mainDatabase
                                    .bookshelfDao().get(activity.seqNo)
                                if (bookshelf != null) {
                                    val key: String? = bookshelf.key
                                    if (key != null) {
                                        // The image file is encrypted with the book's key
                                        val bookId: String = activity.bookId
                                        // The book id, the key id derived from it and the stored
                                        // key are combined in this order. The resulting bytes are
                                        // decoded as UTF-8, parsed into a key, and that key is
                                        // used to decrypt the image file.
                                        val salt = ContentRoute.keyId(bookId)
                                        val wrappedKey: ByteArray = ContentRoute.resolveKey(
                                            bookId,
                                            KeyParams(salt, key)
                                        )
                                        val keyBytes: ByteArray =
                                            ContentRoute.decryptKey(activity.bookId, wrappedKey)
                                        val imageBytes: ByteArray = ContentRoute.decryptFile(
                                            imageFile,
                                            ContentRoute.parseKey(String(keyBytes, Charsets.UTF_8))
                                        )
                                        // BitmapFactory.decodeByteArray returns null when the
                                        // bytes are not a decodable image, which also leaves the
                                        // viewer hidden.
                                        bitmap = BitmapFactory.decodeByteArray(
                                            imageBytes,
                                            0,
                                            imageBytes.size
                                        )
                                    }
                                }
                            }
                        }
                        if (bitmap != null) {
                            activity.binding.epubViewerImage.setImageBitmap(bitmap)
                            activity.binding.epubImageViewer.setVisibility(View.VISIBLE)
                        }
                    }
                }
            }
        }
    }
}
