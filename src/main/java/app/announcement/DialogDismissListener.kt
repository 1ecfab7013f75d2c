package app.announcement

import android.content.DialogInterface

/** A dialog button that only closes its dialog (kind 3: the bookshelf's early-return "cancel"). */
class DialogDismissListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
