/*
 * Holds the site login screen's views as late-initialised fields. Each one must be assigned before
 * it is first read, because reading an unassigned field throws
 * UninitializedPropertyAccessException. The fields carry no logic, so whoever fills them decides
 * which inflated views they point at.
 */
package site

import android.widget.Switch
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import tw.zallevia.voler.customViews.CaptchaContainerView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.customViews.RegularButtonView

/** The views of layout site_login that the site login screen, its actions and callbacks use. */
class SiteLoginViews {
    lateinit var applyOnlineButton: TextView
    lateinit var captchaContainer: CaptchaContainerView
    /**
     * A platform Switch, unlike the Material inputs around it.
     */
    lateinit var rememberSwitch: Switch
    lateinit var accountInput: TextInputEditText
    lateinit var accountLayout: TextInputLayout
    lateinit var signInButton: RegularButtonView
    lateinit var loadingSpinner: LoadingSpinnerView
    lateinit var promptText: TextView
    lateinit var passwordInput: TextInputEditText
    lateinit var passwordLayout: TextInputLayout
}
