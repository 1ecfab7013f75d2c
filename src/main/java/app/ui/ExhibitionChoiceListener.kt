/*
 * Dialog click listener that stores the tapped item index in the exhibition view model, into the
 * scroll index for kind 0 and the selected index for any other kind.
 */
package app.ui

import android.content.DialogInterface
import tw.zallevia.voler.fragments.ExhibitionFragment

class ExhibitionChoiceListener(
	private val fragment: ExhibitionFragment,
	private val kind: Int,
) : DialogInterface.OnClickListener {
	
	override fun onClick(
		dialog: DialogInterface,
		which: Int,
	) {
		when (kind) {
			0 -> {
				// The current value must be non-null, and the write is skipped when the tapped
				// index already matches it.
				when (val current = fragment.viewModel.getScrollIndex().value!!) {
					which -> {}
					else -> fragment.viewModel.getScrollIndex().value = which
				}
			}
			else -> {
				when (val current = fragment.viewModel.getSelectedIndex().value!!) {
					which -> {}
					else -> fragment.viewModel.getSelectedIndex().value = which
				}
			}
		}
	}
}
