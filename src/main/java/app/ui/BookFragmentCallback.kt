package app.ui

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.google.gson.Gson
import java.net.URLEncoder
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.PageLayout
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.protocols.TclBookPayloadItem
import tw.zallevia.voler.protocols.TclChateauxProfile
import animation.AnimationEndAction
import app.announcement.AccountInputMode
import app.announcement.DialogDismissListener
import app.announcement.FragmentComposeLambda
import announcement.siteAccountIdPattern
import app.bookshelf.ui.ActionClickListener
import compat.ContextColors
import compose.ComposableContent
import app.function.UnaryFunction
import graphics.ColorUtils
import app.ui.listeners.DispatchingClickListener
import navigation.NavigationHelper
import settings.SiteSettings
import app.sync.LoadingPulse
import app.sync.RequestSigner
import app.util3.FragmentUtils

class BookFragmentCallback(
    val fragment: BookFragment,
    val kind: Int
) : UnaryFunction<Any?, Any> {

    override fun invoke(arg: Any?): Any {
        when (kind) {
            0 -> {
                val show = arg as Boolean
                if (show) {
                    val builder = AlertDialog.Builder(fragment.requireContext())

                    val title = fragment.viewModel.dialogTitle
                    if (title != null) builder.setTitle(title)

                    val message = fragment.viewModel.dialogMessage
                    if (message != null) builder.setMessage(message)

                    builder.setPositiveButton("我知道了", null)
                    builder.show()
                }
                return Unit
            }
            1 -> {
                val isReflowable = arg as Boolean
                if (isReflowable) {
                    fragment.binding!!.exportButton.root.visibility = View.VISIBLE
                    fragment.binding!!.syncButton.root.visibility = View.VISIBLE
                    fragment.binding!!.pageLayoutButton.root.visibility = View.VISIBLE
                    fragment.binding!!.passwordButton.root.visibility = View.VISIBLE
                    fragment.binding!!.languageButton.root.visibility = View.VISIBLE
                    fragment.binding!!.themeButton.root.visibility = View.VISIBLE
                    fragment.binding!!.notifyButton.root.visibility = View.VISIBLE
                    fragment.binding!!.importButton.root.visibility = View.VISIBLE
                    fragment.binding!!.logoutButton.root.visibility = View.VISIBLE
                    fragment.binding!!.deleteButton.root.visibility = View.VISIBLE

                    val fraction = LoadingPulse()
                    fragment.composeScope = fraction
                    fraction.startPulse(
                        BookFragmentCallback(
                            kind = 8,
                            fragment = fragment
                        )
                    )
                } else {
                    fragment.binding!!.exportButton.root.visibility = View.GONE
                    fragment.binding!!.syncButton.root.visibility = View.GONE
                    fragment.binding!!.pageLayoutButton.root.visibility = View.GONE
                    fragment.binding!!.passwordButton.root.visibility = View.GONE
                    fragment.binding!!.languageButton.root.visibility = View.GONE
                    fragment.binding!!.themeButton.root.visibility = View.GONE
                    fragment.binding!!.notifyButton.root.visibility = View.GONE
                    fragment.binding!!.importButton.root.visibility = View.GONE
                    fragment.binding!!.logoutButton.root.visibility = View.GONE
                    fragment.binding!!.deleteButton.root.visibility = View.GONE

                    fragment.composeScope?.let { fraction ->
                        val animator = fraction.animator as ValueAnimator?
                        animator?.cancel()
                    }
                }
                return Unit
            }
            2 -> {
                val isEnabled = arg as Boolean
                val scope = fragment.activity
                if (scope != null) {
                    if (isEnabled) {
                        fragment.binding!!.languageIcon.imageTintList =
                            fragment.resources.getColorStateList(R.color.bookF_switchOn, null)
                        fragment.binding!!.languageLabel.setTextColor(
                            fragment.resources.getColor(R.color.bookF_switchOn, null)
                        )
                        fragment.binding!!.languageLabel.text =
                            fragment.resources.getString(R.string.l2sc_convert)
                    } else {
                        fragment.binding!!.languageIcon.imageTintList =
                            fragment.resources.getColorStateList(R.color.bookF_text, null)
                        fragment.binding!!.languageLabel.setTextColor(
                            fragment.resources.getColor(R.color.bookF_text, null)
                        )
                        fragment.binding!!.languageLabel.text =
                            fragment.resources.getString(R.string.s2tw_convert)
                    }
                }
                return Unit
            }
            3 -> {
                val item = arg as TclBookPayloadItem?
                if (item != null) {
                    if (fragment.activity != null) {
                        val context = fragment.requireContext()
                        val request = com.bumptech.glide.b_2.c(context).d(context)
                            .j(item.coverImageUrl.medium)
                            .i() as com.bumptech.glide.f_2<*>
                        request.v(fragment.binding!!.headerView)
                        fragment.updateActionState()

                        fragment.binding!!.titleText.text = item.bookTitle
                        val publisherName = item.publisher
                        val publisherId = item.publisherId

                        fragment.binding!!.publisherText.text = publisherName
                        if (publisherName != null && publisherId != null) {
                            fragment.binding!!.publisherText.setTextColor(
                                ContextColors.getColor(
                                    fragment.requireContext(),
                                    R.color.bookDetail_publisherText
                                )
                            )
                            fragment.binding!!.publisherText.setOnClickListener(
                                ActionClickListener(fragment, publisherId, publisherName, 1)
                            )
                        } else {
                            fragment.binding!!.publisherText.setTextColor(
                                fragment.binding!!.statusText.textColors
                            )
                            fragment.binding!!.publisherText.setOnClickListener(null)
                            fragment.binding!!.publisherText.isClickable = false
                        }

                        fragment.binding!!.dateText.text =
                            item.publishDate?.substring(0, 10)?.replace("-", "/")

                        fragment.binding!!.languagesText.text =
                            item.languages?.joinToString("、") ?: "正體中文"

                        fragment.binding!!.pageLayoutText.text =
                            if (item.pageLayout == PageLayout.Reflowable.value) "流動式" else "固定式"

                        val seriesName = item.series?.takeIf { it.isNotEmpty() }
                        if (seriesName == null) {
                            fragment.binding!!.seriesFrame.visibility = View.GONE
                            fragment.binding!!.seriesText.setOnClickListener(null)
                        } else {
                            fragment.binding!!.seriesText.text = seriesName
                            fragment.binding!!.seriesText.setOnClickListener(
                                DispatchingClickListener(7, fragment, seriesName)
                            )
                            fragment.binding!!.seriesFrame.visibility = View.VISIBLE
                        }

                        val chips = item.categories.orEmpty()
                        if (chips.isEmpty()) {
                            fragment.binding!!.categoryCompose.visibility = View.GONE
                        } else {
                            val textColor = ColorUtils.fromArgb(fragment.binding!!.statusText.currentTextColor)
                            fragment.binding!!.categoryCompose.visibility = View.VISIBLE
                            fragment.binding!!.categoryCompose.setContent(
                                ComposableContent(
                                    -204197408,
                                    ConditionalContentLambda(fragment, chips, textColor, 0),
                                    true
                                )
                            )
                        }

                        fragment.binding!!.statusText.text =
                            RequestSigner.formatAuthors(item.articleAuthor, item.pictureAuthor, item.translator)

                        val issn = item.issn
                        if (issn != null) {
                            fragment.binding!!.issnLabel.text = fragment.resources.getString(R.string.app_issn)
                            fragment.binding!!.issnText.text = issn
                        } else {
                            val isbn = item.isbn
                            if (isbn != null) {
                                fragment.binding!!.issnLabel.text = fragment.resources.getString(R.string.app_isbn)
                                fragment.binding!!.issnText.text = isbn
                            } else {
                                fragment.binding!!.isbnFrame.visibility = View.GONE
                            }
                        }

                        val eisbn = item.eisbn
                        if (eisbn != null) {
                            fragment.binding!!.eisbnText.text = eisbn
                        } else {
                            fragment.binding!!.eisbnFrame.visibility = View.GONE
                        }

                        val copyMsg = item.copyInfo?.message
                        if (copyMsg != null) {
                            fragment.binding!!.copyInfoText.text = copyMsg
                            fragment.binding!!.copyInfoFrame.visibility = View.VISIBLE
                        } else {
                            fragment.binding!!.copyInfoFrame.visibility = View.GONE
                        }

                        fragment.binding!!.introText.text = item.intro

                        val tags = item.tags?.takeIf { it.isNotEmpty() }
                        if (tags != null) {
                            fragment.binding!!.tagsCompose.visibility = View.VISIBLE
                            fragment.binding!!.tagsCompose.setContent(
                                ComposableContent(
                                    274793484,
                                    FragmentComposeLambda(1, fragment, tags),
                                    true
                                )
                            )
                        } else {
                            fragment.binding!!.tagsCompose.visibility = View.GONE
                        }
                    }
                } else {
                    fragment.binding!!.contentFrame.visibility = View.GONE
                    fragment.binding!!.emptyView.visibility = View.VISIBLE
                }
                return Unit
            }
            4 -> {
                val isSignedIn = arg as Boolean
                if (isSignedIn) {
                    var chateauxUid: String? = null
                    val url = TaiwanCloudLibraryApplication.instance?.let { app ->
                        val chateaux = app.chateauxDatabase.chateauxDao().all.find { candidate ->
                            candidate.id == fragment.siteId
                        }
                        val oauthEntryPoint = if (chateaux != null) {
                            val gson = Gson()
                            val chateauxProfile =
                                gson.fromJson(chateaux.profile, TclChateauxProfile::class.java)
                            chateauxProfile.signIn.oauthEntryPoint
                        } else {
                            null
                        }
                        if (oauthEntryPoint != null) {
                            chateauxUid = app.accountState.chateauxUid.value as String?
                            oauthEntryPoint
                        } else {
                            null
                        }
                    }
                    if (url != null) {
                        val destination = NavigationHelper.findNavController(fragment).currentDestination
                        if (destination != null) {
                            if (destination.id == R.id.loginFragment) {
                                val uid = chateauxUid
                                if (uid != null) {
                                    // The account id is encrypted into the OAuth state parameter
                                    val keyStr = "BASE64_AES_KEY_PLACEHOLDER"
                                    val ivStr = "b32umIt7g+AEtotf7lXCBw=="
                                    val keyBytes = Base64.decode(keyStr, 0 /* DEFAULT */)
                                    val ivBytes = Base64.decode(ivStr, 0 /* DEFAULT */)
                                    val secretKeySpec = SecretKeySpec(keyBytes, 0, keyBytes.size, "AES")
                                    val ivParameterSpec = IvParameterSpec(ivBytes, 0, ivBytes.size)
                                    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                                    cipher.init(1, secretKeySpec, ivParameterSpec)
                                    val content = uid
                                    val charset = Charsets.UTF_8
                                    val bytes = content.toByteArray(charset)
                                    val encrypted = cipher.doFinal(bytes)
                                    val encryptedBase64Str = Base64.encodeToString(encrypted, 0)
                                    val encodedState = URLEncoder.encode(encryptedBase64Str, "utf-8")

                                    val navController = NavigationHelper.findNavController(fragment)
                                    val urlWithState = "$url?state=android__$encodedState"
                                    FragmentUtils.navigate(navController, OAuthRedirect(urlWithState))
                                    fragment.viewModel.showLogin.value = false
                                }
                            }
                        }
                    } else {
                        if (fragment.viewModel.loginMessage == null) {
                            fragment.binding!!.emailText.setText("")
                            fragment.collapsed = false
                        }
                        // The view model is accessed before the site settings are read
                        fragment.viewModel
                        val siteId = fragment.siteId
                        val siteBinding = SiteSettings.findBinding(siteId)
                        val mode = if (siteBinding == null) {
                            AccountInputMode.Fixed
                        } else {
                            val editable = SiteSettings.findSignIn(siteId)?.reloginAccountEditable
                            val loginAccountId = siteBinding.loginAccountId
                            val siteAccountId = siteBinding.siteAccountId
                            if (loginAccountId.isNullOrEmpty() &&
                                siteAccountIdPattern.find(siteAccountId)?.value != null
                            ) {
                                AccountInputMode.InputRequired
                            } else if (editable == true) {
                                AccountInputMode.Collapsible
                            } else {
                                AccountInputMode.Fixed
                            }
                        }
                        fragment.loginMode = mode
                        val binding = fragment.binding!!
                        fragment.viewModel
                        val placeholder = SiteSettings.findSignIn(fragment.siteId)?.accountIdPlaceHolder
                        binding.emailText.hint =
                            if (placeholder.isNullOrEmpty()) "帳號" else placeholder
                        fragment.updateLoginPrompt()
                        fragment.binding!!.nameRow.visibility = View.VISIBLE

                        val loginMsgToShow = fragment.viewModel.loginMessage
                        if (loginMsgToShow != null) {
                            AlertDialog.Builder(fragment.requireContext())
                                .setMessage(loginMsgToShow)
                                .setPositiveButton("我知道了", null)
                                .show()
                            fragment.viewModel.loginMessage = null
                        }
                    }
                } else {
                    fragment.binding!!.nameRow.visibility = View.GONE
                    RequestSigner.hideKeyboard(fragment)
                }
                return Unit
            }
            5 -> {
                val success = arg as Boolean
                if (success) {
                    val builder = AlertDialog.Builder(fragment.requireContext())
                    builder.setTitle("借閱成功！")
                        .setMessage(fragment.viewModel.borrowMessage.value)
                        .setCancelable(true)
                        .setPositiveButton("前往「我的書櫃」下載閱讀", BookClickListener(fragment, 0))
                        .setNegativeButton("繼續逛逛", DialogDismissListener(1))
                    builder.create().show()
                }
                return Unit
            }
            6 -> {
                val visible = arg as Boolean
                fragment.binding!!.loadingSpinner.setLoading(visible)
                return Unit
            }
            7 -> {
                val isAvailable = arg as Boolean
                if (isAvailable) {
                    val builder = AlertDialog.Builder(fragment.requireContext())
                    val item = fragment.viewModel.bookItem.value as TclBookPayloadItem?
                    val copyInfo = item?.copyInfo
                    val copyInfoMsg = copyInfo?.message
                    val dialogMsg = if (item != null && copyInfo != null && copyInfoMsg != null) {
                        copyInfoMsg + "\n\n是否確定借閱此書？"
                    } else {
                        "是否確定借閱此書？"
                    }
                    builder.setMessage(dialogMsg)
                        .setCancelable(true)
                        .setPositiveButton("確定借閱", BookClickListener(fragment, 1))
                        .setNegativeButton("取消", DialogDismissListener(2))
                    builder.create().show()
                }
                return Unit
            }
            8 -> {
                val tintColor = arg as Int
                fragment.binding!!.exportButton.root.background.setTint(tintColor)
                fragment.binding!!.syncButton.root.background.setTint(tintColor)
                fragment.binding!!.pageLayoutButton.root.background.setTint(tintColor)
                fragment.binding!!.passwordButton.root.background.setTint(tintColor)
                fragment.binding!!.languageButton.root.background.setTint(tintColor)
                fragment.binding!!.themeButton.root.background.setTint(tintColor)
                fragment.binding!!.notifyButton.root.background.setTint(tintColor)
                fragment.binding!!.importButton.root.background.setTint(tintColor)
                fragment.binding!!.logoutButton.root.background.setTint(tintColor)
                fragment.binding!!.deleteButton.root.background.setTint(tintColor)
                return Unit
            }
            9 -> {
                val isEnabled = arg as Boolean
                val scope = fragment.activity
                if (scope != null) {
                    if (isEnabled) {
                        fragment.binding!!.notifyIcon.imageTintList =
                            fragment.resources.getColorStateList(R.color.bookF_switchOn, null)
                        fragment.binding!!.notifyText.setTextColor(
                            fragment.resources.getColor(R.color.bookF_switchOn, null)
                        )
                        fragment.binding!!.notifyText.text =
                            fragment.resources.getString(R.string.notify_disable)
                    } else {
                        fragment.binding!!.notifyIcon.imageTintList =
                            fragment.resources.getColorStateList(R.color.bookF_text, null)
                        fragment.binding!!.notifyText.setTextColor(
                            fragment.resources.getColor(R.color.bookF_text, null)
                        )
                        fragment.binding!!.notifyText.text =
                            fragment.resources.getString(R.string.notify_enable)
                    }
                }
                return Unit
            }
        }

        val htmlContent = arg as String?
        val isHtml = htmlContent != null
        fragment.backPressedCallback.isEnabled = isHtml
        if (htmlContent != null) {
            fragment.removeOverlay()

                val activity = fragment.activity
                val content = activity?.findViewById<ViewGroup>(android.R.id.content)
                val root = content?.getChildAt(0) as? ViewGroup

                if (root != null) {
                    val composeView = ComposeView(root.context).apply {
                        translationZ = resources.displayMetrics.density * 100
                        alpha = 0f
                        setContent(
                            ComposableContent(
                                1940887248,
                                FragmentComposeLambda(2, htmlContent, fragment),
                                true
                            )
                        )
                    }
                    root.addView(composeView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ))

                    composeView.animate().alpha(1f).setDuration(200).start()
                    fragment.overlayView = composeView
                }
        } else {
            fragment.overlayView?.let {
                fragment.overlayView = null
                it.animate().alpha(0f).setDuration(200).withEndAction(
                    AnimationEndAction(it, 2)
                ).start()
            }
        }
        return Unit
    }
}
