/*
 * Exposes a lazily created LiveData that holds a DiagnosisResult. It stays empty until a caller
 * posts one to it.
 */
package app.book

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.repair.DiagnosisResult
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/**
 * 診斷結果頁 VM。
 */
class DiagnosisViewModel(application: Application) :
    AndroidViewModel(application) {

    private val app = application as TaiwanCloudLibraryApplication

    val facts by lazy { MutableLiveData<DiagnosisResult>() }
}
