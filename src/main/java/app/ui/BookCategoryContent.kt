/*
 * Renders each book category as a "parent › child" entry inside a flow row, and only the separator
 * takes separatorColor. A category whose type BookType.fromValueOrNull resolves becomes a link
 * bound to a ComposeBookContentAction for that category. Any other category is plain text in color
 * with Regular sizing. The composable is an extension invoke on FlowRowScope, so it can only be
 * called inside a FlowRow content block.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package app.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.theme.TextSize
import app.widgets.NavigationHelper
import tw.zallevia.voler.enums.BookType
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.protocols.TclBookCategory

/**
 * separatorColor and color hold raw Compose Color bits, converted through ULong, not an ARGB int.
 */
class BookCategoryContent(
    private val categories: List<TclBookCategory>,
    private val separatorColor: Long,
    private val fragment: BookFragment,
    private val color: Long
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        categories.forEachIndexed { i, _ ->
            val parent = categories[i].parent
            val child = categories[i].child
            val type = categories[i].type
            // The parent and child spans carry no style of their own, so they take the color of
            // the Text or link that renders them.
            val text = buildAnnotatedString {
                append(parent)
                withStyle(SpanStyle(color = Color(separatorColor.toULong()))) {
                    append(" › ")
                }
                append(child)
            }
            // An unresolved type gives null, and that category is shown but cannot be tapped.
            if (BookType.fromValueOrNull(type) != null) {
                NavigationHelper.LinkText(text, TextSize.Regular, ComposeBookContentAction(fragment, categories[i]))
            } else {
                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = TextSize.Regular.verticalPadding),
                    color = Color(color.toULong()),
                    fontSize = TextSize.Regular.fontSize
                )
            }
        }
    }
}
