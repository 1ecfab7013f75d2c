package app.category

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.DecimalFormat

/** The category books grid's "共 N 本" header; nothing shows while the total is loading. */
class GridHeaderContent(private val total: State<Int?>, val kind: Int) {
    @Composable
    fun Content() {
        val count = total.value ?: return
        Text(
            "\u5171 " + DecimalFormat("#,###").format(count) + " \u672c",
            Modifier.padding(0.dp, 20.dp, 0.dp, 10.dp).fillMaxWidth(),
            textAlign = TextAlign.Center
        )
    }
}
