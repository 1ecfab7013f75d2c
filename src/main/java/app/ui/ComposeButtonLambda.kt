/*
 * Holds ready-made composable content lambdas that buttons and an animated-visibility block take
 * as their content slot, so call sites pass a finished label instead of building one inline. All
 * but one use a RowScope receiver, matching a button's content row, which lets them use row-only
 * modifiers such as weight and alignByBaseline. ANIMATED_VISIBILITY instead takes
 * AnimatedVisibilityScope and shows only a spinner. @JvmField exposes each lambda as a plain
 * static field on the object, and none of them keeps state; theme colors and typography are read
 * only when the lambda is composed.
 */
package app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.theme.BindingColors
import tw.zallevia.voler.R

/**
 * Shared content lambdas for buttons and the loading indicator.
 */
object ComposeButtonLambda {

    @JvmField
    val RECHECK: @Composable RowScope.() -> Unit = {
        Text(
            text = "重新檢查",
            fontSize = 15.sp, fontWeight = FontWeight.Medium
        )
    }

    @JvmField
    val DELETE_ALL: @Composable RowScope.() -> Unit = {
        Text(
            text = "刪除全部書檔",
            color = Color(0xFF007AFFL),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * The AnimatedVisibilityScope receiver means this lambda can only be passed as
     * AnimatedVisibility content, not as a button label.
     */
    @JvmField
    val ANIMATED_VISIBILITY: @Composable AnimatedVisibilityScope.() -> Unit = {
        CircularProgressIndicator()
    }

    @JvmField
    val DELETE: @Composable RowScope.() -> Unit = {
        Text(text = "刪除", color = Color.Red)
    }

    @JvmField
    val CANCEL_BUTTON: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    /**
     * alignByBaseline lines this text's baseline up with other baseline-aligned children of the
     * same row.
     */
    @JvmField
    val SYNC_NOW: @Composable RowScope.() -> Unit = {
        Text(
            text = "立即同步", modifier = Modifier.alignByBaseline(),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * A nested Row lays out label and icon side by side; weight(1f) gives the text whatever width
     * that inner row has left after the icon.
     */
    @JvmField
    val FILE_MANAGER: @Composable RowScope.() -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
        ) {
            // Icon with text
            Text(
                text = "檔案管理",
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.weight(1f)
            )
            val icCompose = painterResource(id = R.drawable.icon_trash_bin)
            // The empty content description gives the trash-bin image no spoken label, and the
            // tint draws it in gray regardless of its own colors.
            Image(icCompose, "", colorFilter = ColorFilter.tint(Color.Gray))
        }
    }

    /**
     * Same label as CANCEL_BUTTON, but colored with BindingColors.Cancel instead of the default
     * text color.
     */
    @JvmField
    val CANCEL: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
            color = BindingColors.Cancel
        )
    }
}
