/*
 * Holds one composable lambda for a button's content: a 20 dp copy icon with a spoken description.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import tw.zallevia.voler.R

/** The support mailbox's copy button content (MailboxContentFunction's icon button). */
object IconButtonContents {
    @JvmField
    val content: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_copy_mail), "複製客服信箱", Modifier.size(20.dp))
    }
}
