/*
 * Loads a site's book and magazine category trees for a screen. fetch asks CategoriesManager to
 * refresh the site, then reads the site's stored row from the local database and decodes its JSON
 * into two LiveData values, while isProcessing brackets the work.
 */
package tw.zallevia.voler.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import app.sync.CategoryRepository
import tw.zallevia.voler.models.CategoryPackModel

class CategoryViewModel(application: Application) : AndroidViewModel(application) {

    val isProcessing: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    val bookCategories: MutableLiveData<CategoryPackModel> by lazy { MutableLiveData() }
    val magazineCategories: MutableLiveData<CategoryPackModel> by lazy { MutableLiveData() }

    fun fetch(siteId: String) {

        // This is set before the refresh starts, and postValue works from any thread.
        isProcessing.postValue(true)

        val model = this

        CategoryRepository.refreshCategories(siteId, false) {
            onCategoryStoreReady(siteId, it)
        }
    }

    /** After a refresh (app.sync.CategoryRepository or the old manager): decodes the stored trees. */
    fun onCategoryStoreReady(siteId: String, ready: Boolean) {
        val model = this

            TaiwanCloudLibraryApplication.instance?.run {

                // The row is read once the refresh calls back; if there is no row, or no
                // application instance, neither category value is posted.
                val category = chateauxDatabase.categoriesDao().get(siteId)

                category?.run {

                    model.bookCategories.postValue(Gson().fromJson(category.book, CategoryPackModel::class.java))
                    model.magazineCategories.postValue(Gson().fromJson(category.magazine, CategoryPackModel::class.java))

                }

            }

            // This runs whether or not a row was found, so isProcessing always returns to false
            // once the refresh calls back.
            model.isProcessing.postValue(false)

    }

}
