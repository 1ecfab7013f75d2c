package contact

import android.os.Build
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/** What a support e-mail must give; items 1 and 2 come filled in with the account and the device. */
object ContactInfo {
    val requiredItems: List<String>
        get() {
            val app = TaiwanCloudLibraryApplication.instance
            val account = app.accountState.userIdLive.value.orEmpty()
            val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
            return listOf(
                "帳號：$account",
                "裝置：${Build.MANUFACTURER} ${Build.MODEL}，Android ${Build.VERSION.RELEASE}，App $version",
                "圖書館名稱：",
                "書名：",
                "發生時間：",
                "問題描述（可附上截圖）：",
            )
        }
}
