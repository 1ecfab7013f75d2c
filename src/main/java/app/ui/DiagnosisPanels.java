package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import app.repair.DiagnosisSummary;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * The diagnosis screen's panels as restartable groups: each one recomposes on its own through the
 * restart lambda it leaves in its scope (ModelRefreshLambda, ModelActionLambda, StateActionLambda
 * kind 0), and skips while its summary, action or content is unchanged.
 */
public final class DiagnosisPanels {
    private DiagnosisPanels() {
    }

    /** A card around content; StateActionLambda kind 0 restarts it. */
    public static void card(Function3 content, Composer composer, int changed) {
        composer = composer.startRestartGroup(-1717428810);
        int dirty = changed | (composer.changed(content) ? 4 : 2);
        if ((dirty & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            DiagnosisContentKt.DiagnosisCard(content, composer, 0);
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new StateActionLambda(content, changed, 0));
        }
    }

    /** Status header (kind 0), key values (kind 1) or issues (any other kind) of the summary. */
    public static void summaryPanel(DiagnosisSummary summary, int kind, Composer composer, int changed) {
        composer = composer.startRestartGroup(-1717428811 - kind);
        int dirty = changed | (composer.changed(summary) ? 4 : 2);
        if ((dirty & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            new ChateauPanelContent(summary, kind == 0 ? 2 : kind == 1 ? 1 : 0).invoke(composer, 0);
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new ModelRefreshLambda(summary, changed, kind));
        }
    }

    /** The repair button (kind 0) or the meta lines with the full-report button (any other kind). */
    public static void actionPanel(DiagnosisSummary summary, Function0 action, int kind, Composer composer, int changed) {
        composer = composer.startRestartGroup(-1717428820 - kind);
        int dirty = changed | (composer.changed(summary) ? 4 : 2) | (composer.changed(action) ? 32 : 16);
        if ((dirty & 19) == 18 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else if (kind == 0) {
            DiagnosisContentKt.RepairButton(action, composer, 0);
        } else {
            DiagnosisContentKt.ReportPanel(summary, action, composer, 0);
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new ModelActionLambda(summary, action, changed, kind));
        }
    }
}
