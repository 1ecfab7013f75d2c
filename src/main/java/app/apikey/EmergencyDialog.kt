package app.apikey

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.security.APIKeyManager

/** Level of the message shown when no API key could be obtained. */
enum class FallbackMessage {
    /** Verification failed: retry later or use the website. */
    L3,

    /** The emergency bypass is off or expired: the app cannot connect for now. */
    L4,
}

/**
 * Explains that verification failed and offers the website instead. Shown over the current
 * activity; without one (or with a finishing one) nothing is shown.
 */
object EmergencyDialog {

    fun show(context: Context, level: FallbackMessage, message: String) {
        val activity = (context as? Activity)
            ?: TaiwanCloudLibraryApplication.instance.currentActivity
        if (activity.isFinishing || activity.isDestroyed) return
        val owner = APIKeyManager.getInstance() ?: return
        AlertDialog.Builder(activity)
            .setTitle(
                when (level) {
                    FallbackMessage.L3 -> "\u9a57\u8b49\u5931\u6557"
                    FallbackMessage.L4 -> "\u66ab\u6642\u7121\u6cd5\u9023\u7dda"
                }
            )
            .setMessage(message)
            .setPositiveButton("\u4f7f\u7528\u7db2\u7ad9\u670d\u52d9", DialogClickListener(owner, activity, 0))
            .setNegativeButton("\u7a0d\u5f8c\u518d\u8a66") { dialog, _ -> dialog.dismiss() }
            // Closing it clears the emergency-bypass flag.
            .setOnDismissListener(DismissListener(0))
            .show()
    }
}
