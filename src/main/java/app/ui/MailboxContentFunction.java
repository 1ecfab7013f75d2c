package app.ui;

import app.actions.StateLambda;
import app.binding.AppColors;
import app.sync.RequestSigner;
import app.sync.SyncPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Content lambdas selected by kind: 0 draws the copy-mailbox icon, 1 draws the last-sync text, and
 * any other kind draws an icon button.
 */
public final class MailboxContentFunction implements Function2 {
    public final int kind;
    public final U.W_2 state;

    public MailboxContentFunction(U.W_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    /**
     * The SyncPrefs argument is not kept; this constructor always yields kind 1.
     */
    public MailboxContentFunction(SyncPrefs syncPrefs, U.W_2 state) {
        this.kind = 1;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                U.o_2 composer = (U.o_2) obj;
                // When the low two bits of the second argument equal 2 and composer.z() is true,
                // only N() is called and nothing is emitted. The same test guards the other kinds.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                    composer.N();
                } else {
                    U.O0_2 copiedState = this.state;
                    // state is read as a Boolean here. True selects the copied icon and the
                    // "copied" description.
                    s0.b_2 painter = androidx.room.L_2.y(((Boolean) copiedState.getValue()).booleanValue() ? 2131165561
                            : 2131165563, composer, 0);
                    String description = ((Boolean) copiedState.getValue()).booleanValue() ? "已複製客服信箱" : "複製客服信箱";
                    long tint = AppColors.iconTint;
                    R.L_2.a(painter, description, androidx.compose.foundation.layout.c_2.g(g0.l_2.b, 20), tint, composer, 3456, 0);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                U.o_2 composer2 = (U.o_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.z()) {
                    composer2.N();
                } else if (SyncPrefs.getCurrentAccountSyncTime() == 0L) {
                    composer2.S(1420595716);
                    R.k0_2.b("尚未同步", null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer2, 6, 0, 131070);
                    composer2.q(false);
                } else {
                    composer2.S(1420706014);
                    R.k0_2.b(RequestSigner.formatTime(((Number) this.state.getValue()).longValue()), null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 131070);
                    composer2.q(false);
                }
                return Unit.INSTANCE;
            }
            default: {
                U.o_2 composer3 = (U.o_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer3.z()) {
                    composer3.N();
                } else {
                    composer3.S(-1391325403);
                    Object remembered = composer3.I();
                    // The click lambda is created only when I() returns U.k.a and is then stored
                    // with b0. Later calls reuse that same instance.
                    if (remembered == U.k.a) {
                        remembered = new StateLambda(this.state, 6);
                        composer3.b0(remembered);
                    }
                    Function0 onClick = (Function0) remembered;
                    composer3.q(false);
                    R.W_2.g(onClick, null, false, null, null, null, IconButtonContents.content, composer3, 805306374, 510);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
