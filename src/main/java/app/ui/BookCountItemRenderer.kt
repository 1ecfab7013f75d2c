/*
 * Renders one centered count line, "共 N 本", inside a lazy list item, and index chooses which
 * fragment counter is shown. Index 0 shows fragment.pageIndex and any other index shows
 * fragment.pageCount.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.DecimalFormat
import tw.zallevia.voler.fragments.BookshelfFragment

class BookCountItemRenderer(
    val fragment: BookshelfFragment,
    val index: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        when (index) {
            0 -> {
                // DecimalFormat("#,###") groups thousands, so 12345 is shown as "12,345". The two
                // branches share padding and alignment and differ only in the value they format.
                Text(
                    text = "共 ${DecimalFormat("#,###").format(fragment.pageIndex)} 本",
                    modifier = Modifier.padding(start = 0.dp, end = 0.dp, top = 90.dp, bottom = 10.dp).fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }
            else -> {
                Text(
                    text = "共 ${DecimalFormat("#,###").format(fragment.pageCount)} 本",
                    modifier = Modifier.padding(start = 0.dp, end = 0.dp, top = 90.dp, bottom = 10.dp).fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
