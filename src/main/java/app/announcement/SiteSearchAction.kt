/*
 * Runs one of four no-argument actions chosen by caseIndex, casting the three untyped captures
 * differently in each case. The actions are: send a site action to a controller's scope callback,
 * hand a BookFileInfo to a callback and reset a float state, flag a boolean state and start a
 * periodic sync, or navigate from a SearchFragment to the book publisher screen. Every case
 * returns Unit.
 */
package app.announcement

import androidx.compose.runtime.MutableState
import app.book.BookFileInfo
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import app.sync.SyncManager
import app.sync.SyncPrefs
import app.ui.BookPublisherFragmentArgs
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.SearchFragment

internal class SiteSearchAction(
  private val first: Any?,
  private val second: Any?,
  private val third: Any?,
  private val caseIndex: Int
) : () -> Any? {
  override fun invoke(): Any? = when (caseIndex) {
          0 -> {
            run {
              val action = first as SiteAction
              val controller = second as AnnouncementController
              if (action is SwitchSiteAction) {
                val siteId = action.siteId
                // lastToken changes only when the target id is non-empty and differs from the
                // action's siteId, while the callback below runs for every action.
                val toSiteId = third as String?
                if (!toSiteId.isNullOrEmpty() && toSiteId != siteId) {
                  controller.lastToken = toSiteId
                }
              }
              controller.scope.callback.invoke(action)
            }
            Unit
          }
          1 -> {
            (first as (BookFileInfo) -> Any?).invoke(second as BookFileInfo)
            (third as MutableState<Float>).value = 0.0f
            Unit
          }
          2 -> {
            run {
              val state = first as MutableState<Boolean>
              // The flag is set before the sync starts, and ActionDispatcher receives it along
              // with the prefs and the other state.
              state.value = true
              SyncManager.getInstance().runPeriodicSync(
                true,
                ActionDispatcher(
                  second as SyncPrefs,
                  third as MutableState<*>,
                  state
                )::invoke
              )
            }
            Unit
          }
          else -> {
            run {
              val fragment = first as SearchFragment
              val navController = NavHostFragment.findNavController(fragment)
              val siteId = fragment.siteId
              val publisherId = second as Int
              val directions: NavDirections = BookPublisherFragmentArgs(
                siteId,
                publisherId,
                third as String
              )
              // The arguments carry the fragment's siteId, the publisher id and the third capture.
              navController.navigate(R.id.action_searchFragment_to_bookPublisherFragment, directions.arguments)
            }
            Unit
          }
        }
}
