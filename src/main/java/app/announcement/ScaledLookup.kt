/*
 * Reports whether the site whose id is passed in has a blocking message, checking that site's data
 * from the owner's mapper at the stored scale.
 */
package app.announcement

import app.function.UnaryFunction
import app.text.AppHelpers

class ScaledLookup(
    val owner: AnnouncementController,
    val scale: Double,
) : UnaryFunction {

    override operator fun invoke(arg: Any?): Any? {
        val siteId = arg as String
        return AppHelpers.hasBlockingMessage((owner.scope.mapper as SiteFieldProvider).invoke(siteId), scale)
    }
}
