/*
 * Keeps per-site category data in the local categories DAO fresh and reads it back as book and
 * magazine node lists. refreshCategories uses the stored row's sync timestamp and the force flag
 * to decide between launching categoriesSync on GlobalScope and reporting success at once.
 * loadNodes parses the stored book and magazine JSON with Gson. Both reach the DAO through the
 * application singleton and give up with false or null when it is absent.
 */
package app.sync

import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.categories.Categories
import tw.zallevia.voler.database.categories.CategoriesDao
import tw.zallevia.voler.models.CategoryPackModel
import tw.zallevia.voler.protocols.TclCategoriesNodeModel

class CategoryRepository {

    companion object {
        @Volatile
        var instance: CategoryRepository? = null

        /**
         * Calls back false without an application and true when stored data is still fresh.
         * Otherwise categoriesSync does the reporting; the DAO read itself happens on the caller's
         * thread.
         */
        fun refreshCategories(siteId: String, isForceRefresh: Boolean, callback: (Boolean) -> Unit) {
            val app = TaiwanCloudLibraryApplication.instance
            if (app == null) {
                callback.invoke(false)
                return
            }
            val dao: CategoriesDao = app.chateauxDatabase.categoriesDao()
            // Set before the launch so categoriesSync can tell whether a stored row existed.
            val hasExistingData = Ref.BooleanRef()
            val chateauxCategories: Categories? = dao.get(siteId)
            // Starts as true, so a site with no stored row is always fetched, even without
            // isForceRefresh.
            var needsFetch = true
            // For example, a row synced at 1000 is reused until the synced time reaches 11800,
            // unless isForceRefresh asks for an earlier fetch.
            if (chateauxCategories != null) {
                // Stored categories are fetched again once their sync timestamp is 10800 behind the current one.
                needsFetch = isForceRefresh || chateauxCategories.syncTimestamp + 10800 <= TimeSyncService.getInstance().getSyncedTimeSec().toInt()
                hasExistingData.element = true
            }
            if (needsFetch) {
                GlobalScope.launch { categoriesSync(siteId, callback, hasExistingData, dao) }
            } else {
                callback.invoke(true)
            }
        }

        /**
         * Returns book nodes first and magazine nodes second. A missing pack in either JSON gives
         * an empty list, while a missing app, DAO or row, or any exception while parsing, gives
         * null.
         */
        fun loadNodes(siteId: String): Pair<List<TclCategoriesNodeModel?>, List<TclCategoriesNodeModel?>>? {
            return try {
                val app = TaiwanCloudLibraryApplication.Companion.instance ?: return null
                val dao: CategoriesDao = app.chateauxDatabase.categoriesDao() ?: return null
                val categories = dao.get(siteId) ?: return null
                val bookPack = Gson().fromJson<CategoryPackModel?>(categories.book, CategoryPackModel::class.java)
                val bookNodes: List<TclCategoriesNodeModel?> = bookPack?.nodes ?: emptyList<TclCategoriesNodeModel?>()
                val magPack = Gson().fromJson<CategoryPackModel?>(categories.magazine, CategoryPackModel::class.java)
                val magNodes: List<TclCategoriesNodeModel?> = magPack?.nodes ?: emptyList<TclCategoriesNodeModel?>()
                Pair<List<TclCategoriesNodeModel?>, List<TclCategoriesNodeModel?>>(bookNodes, magNodes)
            } catch (e: Exception) {
                null
            }
        }
    }
}
