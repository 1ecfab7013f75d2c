/*
 * Builds the user-agent text from a fixed app tag, the device model and Android release.
 */
package tw.zallevia.voler.utils

import android.os.Build

object UserAgentHelper {
    fun generate(): String {
        return "TCL-Android/5.1.2 Model/" + Build.MODEL + " OS/" + Build.VERSION.RELEASE
    }
}
