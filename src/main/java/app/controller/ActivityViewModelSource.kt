package app.controller

import kotlin.jvm.internal.Lambda
import tw.zallevia.voler.BindSiteActivity

/**
 * Supplies the activity's view-model factory, store or creation extras, depending on the kind.
 */
internal class ActivityViewModelSource(
    private val activity: BindSiteActivity,
    private val kind: Int,
) : Lambda<Any>(0), () -> Any {
    /**
     * kind 0 gives the factory, 1 the store, and any other value the creation extras.
     */
    override fun invoke(): Any = when (kind) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
