/*
 * Performs a scroll request with the owner's coordinates through the bring-into-view strategy
 * found for the owner. The request is dropped silently unless both the owner and its parent are
 * active.
 */
package app.viewport

import androidx.room.L_2
import app.effects.ScrollRequest
import app.util2.AppUtils

internal suspend fun ScrollRequestCoroutine(bringIntoViewOwner: BringIntoViewOwner, scrollRequest: ScrollRequest) {
    if (bringIntoViewOwner.isActive && bringIntoViewOwner.parent.isActive) {

        // Fall back to the default strategy when no ancestor provides one
        val strategy: BringIntoViewStrategy? = (L_2.r(bringIntoViewOwner, BringIntoViewOwner.traverseKey) as BringIntoViewStrategy? ?: DefaultBringIntoViewStrategy(bringIntoViewOwner))

        strategy?.scroll(AppUtils.coordinates(bringIntoViewOwner), scrollRequest)

    }
}
