/*
 * Handles clicks for an ExhibitionFragment, with kind choosing the action. Kinds 0 and 1 open a
 * cancelable list dialog whose pick goes to an ExhibitionChoiceListener, and kind 2 or any other
 * kind flips a Boolean LiveData held by the fragment.
 */
package app.ui

import android.app.AlertDialog
import android.view.View
import tw.zallevia.voler.fragments.ExhibitionFragment

class ExhibitionClickListener(
    private val fragment: ExhibitionFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                var labels = arrayOf<String>()
                for (area in fragment.viewModel.tabs) {
                    labels += area.second
                }
                val dialog = AlertDialog.Builder(fragment.context)
                dialog.setItems(labels, ExhibitionChoiceListener(fragment, 1))
                dialog.setCancelable(true).show()
            }
            1 -> {
                var labels = arrayOf<String>()
                // When the items are not loaded yet the value is null, so the dialog opens with no
                // entries.
                fragment.viewModel.getExhibitionItems().value?.forEach { area ->
                    labels += area.second.first
                }
                AlertDialog.Builder(fragment.context).apply {
                    setItems(labels, ExhibitionChoiceListener(fragment, 0))
                    setCancelable(true)
                }.show()
            }
            2 -> {
                // The LiveData must already hold a Boolean or the cast throws; postValue delivers
                // the flipped value later on the main thread.
                val prev = fragment.sortLiveData.value as Boolean
                fragment.sortLiveData.postValue(!prev)
            }
            else -> {
                val prev = fragment.countLiveData.value as Boolean
                fragment.countLiveData.postValue(!prev)
            }
        }
    }
}
