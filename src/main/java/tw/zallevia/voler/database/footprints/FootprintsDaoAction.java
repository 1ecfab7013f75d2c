package tw.zallevia.voler.database.footprints;

import kotlin.jvm.functions.Function1;

import androidx.sqlite.SQLiteConnection;

/**
 * Runs one footprints write on the connection it receives. Mode 0 inserts and every other value
 * updates, so an unexpected mode falls through to an update.
 */
public final class FootprintsDaoAction implements Function1 {
    // 0 selects the first operation, any other value the second
    public final int mode;
    public final FootprintsDao_Impl dao;
    public final Footprints footprints;

    /**
     * Arguments are (dao, footprints, mode). Mode comes last even though it is the first field.
     */
    public FootprintsDaoAction(FootprintsDao_Impl footprintsDao_Impl, Footprints footprints, int i) {
        this.mode = i;
        this.dao = footprintsDao_Impl;
        this.footprints = footprints;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.mode;
        FootprintsDao_Impl footprintsDao_Impl = this.dao;
        Footprints footprints = this.footprints;
        switch (i) {
            case 0:
                return FootprintsDao_Impl.runInsert(footprintsDao_Impl, footprints, (SQLiteConnection) obj);
            default:
                return FootprintsDao_Impl.runUpdate(footprintsDao_Impl, footprints, (SQLiteConnection) obj);
        }
    }
}
