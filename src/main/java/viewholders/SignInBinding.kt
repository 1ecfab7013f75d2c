package viewholders

import android.view.View

/** The views of layout signin that SignInFragment uses. */
class SignInBinding {
    var textView1: View? = null
    var textView2: View? = null
    var button1: View? = null
    var button2: View? = null
    var button3: View? = null
    var loadingSpinner: View? = null
    var frame1: View? = null
    var frame2: View? = null
    var frame3: View? = null
}
