package app.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.fragments.ImportBindingFragment

suspend inline fun ImportBindingCoroutine(code: TclStatusCode, binding: ImportBindingFragment) {
    // ImportErrorCoroutine always runs on Dispatchers.Main, whatever dispatcher the caller uses.
    withContext(Dispatchers.Main) { ImportErrorCoroutine(code, binding)(this) }
}
