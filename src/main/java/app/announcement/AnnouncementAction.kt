package app.announcement

/** The shown announcement's buttons: kind 0 confirms it, any other kind dismisses it. */
class AnnouncementAction(private val controller: AnnouncementController, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 0) controller.confirm() else controller.dismiss()
    }
}
