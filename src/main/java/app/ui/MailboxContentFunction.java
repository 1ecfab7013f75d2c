/*
 * Two-argument composable bodies chosen by kind, each invoked with a Composer and a changed-flags
 * number. Kind 0 draws a 20-unit icon whose image and description depend on a Boolean state. Kind
 * 1 shows either a fixed placeholder text or a formatted time from a Long state, depending on the
 * stored sync time. Any other kind shows a text button whose click lambda is remembered across
 * recompositions.
 */
package app.ui;

import app.actions.StateLambda;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import app.binding.AppColors;
import app.compose.MaterialCalls;
import app.sync.RequestSigner;
import app.sync.SyncPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MailboxContentFunction implements Function2 {
    /**
     * 0 and 1 pick their own branches; any other value picks the text-button branch.
     */
    public final int kind;
    public final MutableState state;

    public MailboxContentFunction(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    /**
     * The SyncPrefs argument is not kept; this constructor fixes kind at 1, the branch that reads
     * SyncPrefs.INSTANCE directly.
     */
    public MailboxContentFunction(SyncPrefs syncPrefs, MutableState state) {
        this.kind = 1;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) obj;
                // When the low two bits of the second argument equal 2 and composer.getSkipping() is true,
                // only N() is called and nothing is emitted. The same test guards the other kinds.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    MutableState copiedState = this.state;
                    // The state must hold a Boolean; true switches to the alternate icon.
                    androidx.compose.ui.graphics.painter.Painter painter = androidx.compose.ui.res.PainterResources_androidKt.painterResource(((Boolean) copiedState.getValue()).booleanValue() ? 2131165561
                            : 2131165563, composer, 0);
                    // The description follows the same flag, switching between a copied and a
                    // not-yet-copied wording.
                    String description = ((Boolean) copiedState.getValue()).booleanValue() ? "已複製客服信箱" : "複製客服信箱";
                    long tint = AppColors.iconTint;
                    MaterialCalls.icon(painter, description, 20, tint, composer, 0);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else if (SyncPrefs.INSTANCE.getCurrentAccountSyncTime() == 0L) {
                    // Separate replace-group keys keep the two text branches distinct in the
                    // composition.
                    composer2.startReplaceGroup(1420595716);
                    MaterialCalls.text("尚未同步", null, 0L, null, composer2, 6);
                    composer2.endReplaceGroup();
                } else {
                    composer2.startReplaceGroup(1420706014);
                    MaterialCalls.text(RequestSigner.formatTime(((Number) this.state.getValue()).longValue()), null, 0L, null, composer2, 0);
                    composer2.endReplaceGroup();
                }
                return Unit.INSTANCE;
            }
            default: {
                Composer composer3 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                } else {
                    composer3.startReplaceGroup(-1391325403);
                    Object remembered = composer3.rememberedValue();
                    // The lambda is created only on the first pass for this slot and reused
                    // afterward, so the click handler keeps the same instance across
                    // recompositions.
                    if (remembered == Composer.Companion.getEmpty()) {
                        remembered = new StateLambda(this.state, 6);
                        composer3.updateRememberedValue(remembered);
                    }
                    Function0 onClick = (Function0) remembered;
                    composer3.endReplaceGroup();
                    // IconButtonContents.content supplies the button body; the two trailing ints
                    // are the changed and default bit masks handed to TextButton.
                    androidx.compose.material3.ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, IconButtonContents.content, composer3, 805306374, 510);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
