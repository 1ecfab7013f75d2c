/*
 * Captures the arguments of one settings row so that showSettingRow can be called again with a new
 * Composer. Each invocation replays the call with the stored item id, title, leading and trailing
 * content, and flags.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import tw.zallevia.voler.fragments.OptionFragment;

public final class OptionFragmentLambda implements Function2 {
    public final OptionFragment fragment;
    public final int itemId;
    public final String title;
    public final Function2 leading;
    public final Function2 trailing;
    /**
     * Changed flags from the original call; the replay ORs in the low bit and passes the result
     * through updateChangedFlags.
     */
    public final int changed;
    /**
     * Passed through unchanged on every replay.
     */
    public final int defaultFlags;

    public OptionFragmentLambda(OptionFragment optionFragment, int itemId, String title, Function2 leading, Function2 trailing, int changed, int defaultFlags) {
        this.fragment = optionFragment;
        this.itemId = itemId;
        this.title = title;
        this.leading = leading;
        this.trailing = trailing;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        // The second argument is ignored; only the stored flags are used.
        int updatedChanged = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        this.fragment.showSettingRow(this.itemId, this.title, this.leading, this.trailing, composer, updatedChanged, this.defaultFlags);
        return Unit.INSTANCE;
    }
}
