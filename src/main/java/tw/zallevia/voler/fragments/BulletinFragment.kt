/*
 * Shows the current billboard notice as a header line and an HTML body in a WebView, then records
 * the site's billboard as seen. If inflating the layout throws, the error is logged and sent to
 * Crashlytics, and a plain text view with no binding is returned, so onViewCreated returns early.
 * Otherwise the billboard from the RentingRepository singleton is wrapped in padded HTML,
 * Base64-encoded and loaded. After that, if the site's stored profile parses to one with a
 * goldenBillboard, a siteId::messageKey entry is written under bell_history and historyMatch is
 * cleared.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.databinding.FragmentBulletinBinding
import app.newsbody.EpubWebViewClient
import app.sync.ChateauxProfiles
import app.sync.RentingRepository
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class BulletinFragment : Fragment() {
  private var binding : FragmentBulletinBinding? = null
  /**
   * Set from the arguments in onCreate and also read by the InflateException handler.
   */
  private lateinit var siteId: String

  // 建立安全的備用 View（當 WebView 載入失敗時使用）
  private fun createFallbackView(): FrameLayout {
    // The fallback holds no binding; its text is centred with 32px padding on each side.
    return FrameLayout(requireContext()).apply {
      val textView = TextView(requireContext()).apply {
        text = "公告載入失敗\n\nWebView 初始化錯誤，請稍後再試"
        textSize = 16f
        gravity = android.view.Gravity.CENTER
        setPadding(32, 32, 32, 32)
      }
      addView(textView, FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
      ))
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.arguments?.let {
      siteId = it.getString("siteId").toString()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return try {
      // If inflation throws, binding stays null, which onViewCreated checks.
      binding = FragmentBulletinBinding.inflate(inflater, container, false)
      binding!!.root
    } catch (e: InflateException) {
      // WebView 初始化失敗時，記錄錯誤並返回備用 View
      Log.e(TAG, "Failed to inflate layout with WebView: ${e.message}", e)

      // 記錄到 Firebase Crashlytics
      FirebaseCrashlytics.getInstance().recordException(e)
      FirebaseCrashlytics.getInstance().log(
        "BulletinFragment WebView inflate failed: ${e.message}"
      )
      // The custom key attaches the site id to the Crashlytics report.
      FirebaseCrashlytics.getInstance().setCustomKey(
        "site_id",
        siteId
      )

      // 返回備用 View，避免 app 崩潰
      createFallbackView()
    } catch (e: Exception) {
      // 其他未預期的錯誤
      Log.e(TAG, "Unexpected error creating view: ${e.message}", e)
      FirebaseCrashlytics.getInstance().recordException(e)
      createFallbackView()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // 如果 binding 為 null，表示 view 建立失敗，跳過初始化
    val safeBinding = binding ?: run {
      Log.w(TAG, "Binding is null, skipping initialization")
      return
    }

    val rentingRepository = RentingRepository.getInstance()
    val goldenBillboard = rentingRepository.billboard

    // Without a billboard the WebView stays empty, but the history step below still runs.
    goldenBillboard?.let {
      try {
        safeBinding.bulletinHeaderText.text = it.conciseMessage
        safeBinding.bulletinHtmlText.settings.javaScriptEnabled = true
        safeBinding.bulletinHtmlText.settings.defaultTextEncodingName = "utf-8"
        // The client is built with this fragment, so page events can reach it.
        safeBinding.bulletinHtmlText.webViewClient = EpubWebViewClient(this, 3)

        // completeMessage goes in as markup inside a body with 25px side padding.
        val html = "<html><body style=\"padding: 0 25px;\">${it.completeMessage}</body></html>"
        // Base64 lets loadData take the HTML without characters such as # or % being read as URL
        // syntax.
        val encoded = Base64.encodeToString(html.toByteArray(), 0)
        safeBinding.bulletinHtmlText.loadData(encoded, "text/html", "base64")
      } catch (e: Exception) {
        Log.e(TAG, "Error loading bulletin content: ${e.message}", e)
        FirebaseCrashlytics.getInstance().recordException(e)
      }
    }

    val siteId = this.siteId

    // The profile is parsed only when the application instance exists, the site is in the DAO, and
    // it has a profile.
    TaiwanCloudLibraryApplication.instance?.let { app ->
      app.chateauxDatabase.chateauxDao().get(siteId)?.let { chateaux ->
        chateaux.profile?.let { profile ->
          ChateauxProfiles.lock.warmUp()
          val chateauxProfile = ChateauxProfiles.parseProfile(profile)

          chateauxProfile.goldenBillboard?.let {
            // For example, site "A1" with messageKey "m7" gives the key "A1::m7".
            val key = "$siteId::${it.messageKey}"
            RentingRepository.replaceHistoryEntry(siteId, "bell_history", key)
            // historyMatch is set to false after the entry is recorded.
            rentingRepository.historyMatch = false
          }
        }
      }
    }
  }

  companion object {
    private const val TAG = "BulletinFragment"
  }
}
