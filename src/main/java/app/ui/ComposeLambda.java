/*
 * Holds several small composable bodies in one Function2, picked by the integer id. Ids 0 to 3 are
 * shared static instances, and the RepairUploadDecision constructor yields id 4, which the default
 * branch handles. Ids 0 and 4 each draw one fixed text line, while ids 1 to 3 emit nothing and
 * only skip when allowed.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import app.compose.MaterialCalls;
import app.repair.RepairUploadDecision;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposeLambda implements Function2 {
    public static final ComposeLambda DELETE_ALL_DOWNLOADS_PROMPT = new ComposeLambda(0);
    public static final ComposeLambda EMPTY_CONTENT = new ComposeLambda(1);
    public static final ComposeLambda SECOND_EMPTY_CONTENT = new ComposeLambda(2);
    public static final ComposeLambda THIRD_EMPTY_CONTENT = new ComposeLambda(3);

    /**
     * Selects the branch in invoke, and any value above 3 goes to the default branch.
     */
    public final int id;

    public ComposeLambda(int id) {
        this.id = id;
    }

    public ComposeLambda(RepairUploadDecision repairUploadDecision) {
        // This constructor always produces id 4, which invoke routes to the default branch.
        this.id = 4;
    }

    // A changed-flags value of 2 with a skipping composer means nothing changed, so the group is skipped.
    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        switch (this.id) {
            case 0:
                Composer composer = (Composer) composerObject;
                // The ternary inverts the skip test. The prompt is drawn unless the low two flag
                // bits equal 2 and composer.getSkipping() is true.
                if (((((Number) changedFlags).intValue() & 3) == 2 && composer.getSkipping()) ? false : true) {
                    // Styles the text with the theme's titleMedium, read through the current
                    // composer.
                    MaterialCalls.text("是否要刪除全部下載書檔？", null, 0L, androidx.compose.material3.MaterialTheme.INSTANCE.getTypography(composer, 0).getTitleMedium(), composer, 6);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) composerObject;
                // When the skip test fails, nothing is emitted either, so both paths leave the
                // group empty.
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) composerObject;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) composerObject;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer4.getSkipping()) {
                    composer4.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                Composer composer5 = (Composer) composerObject;
                if (((((Number) changedFlags).intValue() & 3) == 2 && composer5.getSkipping()) ? false : true) {
                    // Passes null for the style and 0 for the flags, where id 0 passes titleMedium
                    // and 6.
                    MaterialCalls.text("確定仍要修復？", null, 0L, null, composer5, 0);
                } else {
                    composer5.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
