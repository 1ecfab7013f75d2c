package formbinding

import com.google.android.material.textfield.TextInputEditText
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.customViews.RegularButtonView

/** The views of layout fragment_import_binding that the import screen and its actions use. */
class ImportBindingViews {
    lateinit var button: RegularButtonView
    lateinit var spinner: LoadingSpinnerView
    /** The official account. */
    lateinit var inputField: TextInputEditText
    /** The official account's password. */
    lateinit var confirmField: TextInputEditText
}
