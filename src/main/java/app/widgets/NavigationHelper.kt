/*
 * Draws tappable text in the link colour for the book page, taking both the font size and the
 * vertical padding from one TextSize value.
 */
package app.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import app.theme.TextSize
import tw.zallevia.voler.R

/** The book page's link text. */
object NavigationHelper {
    /** [text] in the link colour at [size]; a tap runs [onClick]. */
    @Composable
    fun LinkText(text: AnnotatedString, size: TextSize, onClick: () -> Unit) {
        // The clickable modifier comes before padding, so the padded area also takes taps;
        // horizontal padding is zero so the link lines up with the text beside it.
        Text(
            text = text,
            modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 0.dp, vertical = size.verticalPadding),
            color = colorResource(R.color.common_link_blue_text),
            fontSize = size.fontSize
        )
    }
}
