package app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.DecimalFormat
import tw.zallevia.voler.fragments.SearchFragment

internal class SearchCountComposable(
    @JvmField val fragment: SearchFragment,
    @JvmField val index: Int
) {
    @Composable
    fun Content() {
        // Index 0 shows the total grouped by thousands, for example 12345 as "12,345". Any other
        // index renders the sort and filter chips (the screen's Content) under it.
        when (this.index) {
            0 -> {
                val v2 = fragment
                Text(
                    "\u5171 " + DecimalFormat("#,###").format(v2.totalCount) + " \u672c",
                    Modifier.padding(0.dp, 20.dp, 0.dp, 10.dp).fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }

            else -> {
                fragment.Content()
            }
        }
    }
}
