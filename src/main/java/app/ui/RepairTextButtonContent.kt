package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import app.compose.ComposerCalls

class RepairTextButtonContent(
    val color: Long,
) : (Any?, Any?, Any?) -> Any {

    override operator fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any {
        val scope = receiver as RowScope
        val composer = composerArg as Composer
        val flags = (changedArg as Number).toInt()
        // The text is emitted unless flags has bit 4 set and bit 0 clear and the composer is skipping.
        // In that case the group is skipped.
        if ((flags and 17) != 16 || !composer.skipping) {
            ComposerCalls.text(
                "\u4ecd\u8981\u4fee\u5fa9",
                color,
                composer,
                6,
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
