package app.ui;

import app.repair.RepairUploadDecision;

/**
 * id selects the body. Ids 0 to 3 have shared constants, and any other id uses the default branch.
 */
public final class ComposeLambda implements d6.p_2 {
    public static final ComposeLambda DELETE_ALL_DOWNLOADS_PROMPT = new ComposeLambda(0);
    public static final ComposeLambda EMPTY_CONTENT = new ComposeLambda(1);
    public static final ComposeLambda SECOND_EMPTY_CONTENT = new ComposeLambda(2);
    public static final ComposeLambda THIRD_EMPTY_CONTENT = new ComposeLambda(3);

    public final int id;

    public ComposeLambda(int id) {
        this.id = id;
    }

    /**
     * The decision argument is not stored. Id 4 always lands in the default branch, which draws
     * the second prompt.
     */
    public ComposeLambda(RepairUploadDecision repairUploadDecision) {
        this.id = 4;
    }

    // A changed-flags value of 2 with a skipping composer means nothing changed, so the group is skipped.
    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        switch (this.id) {
            case 0:
                U.o_2 composer = (U.o_2) composerObject;
                // The ternary inverts the skip test. The prompt is drawn unless the low two flag
                // bits equal 2 and composer.z() is true.
                if (((((Number) changedFlags).intValue() & 3) == 2 && composer.z()) ? false : true) {
                    R.k0_2.b("是否要刪除全部下載書檔？", null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, ((R.p0_2) composer.k(R.q0_2.a)).h, composer, 6, 0, 65534);
                } else {
                    composer.N();
                }
                return O5.r.a;
            case 1:
                U.o_2 composer2 = (U.o_2) composerObject;
                // Cases 1 to 3 draw nothing. They only call N() when the skip condition holds.
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer2.z()) {
                    composer2.N();
                }
                return O5.r.a;
            case 2:
                U.o_2 composer3 = (U.o_2) composerObject;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer3.z()) {
                    composer3.N();
                }
                return O5.r.a;
            case 3:
                U.o_2 composer4 = (U.o_2) composerObject;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer4.z()) {
                    composer4.N();
                }
                return O5.r.a;
            default:
                U.o_2 composer5 = (U.o_2) composerObject;
                if (((((Number) changedFlags).intValue() & 3) == 2 && composer5.z()) ? false : true) {
                    R.k0_2.b("確定仍要修復？", null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer5, 0, 0, 131070);
                } else {
                    composer5.N();
                }
                return O5.r.a;
        }
    }
}
