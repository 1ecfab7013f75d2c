/*
 * Continuation frame for ReadingLogSync.syncIfOnline that keeps a book field across suspension; on
 * resume it stores the result, sets the sign bit of label and re-enters syncIfOnline with itself.
 */
package app.sync;

public final class FileLookupContinuation extends V5.c_2 {

    public final ReadingLogSync manager;

    public app.repair.OnceAction book;

    public FileLookupContinuation(ReadingLogSync readingLogSync, V5.c_2 continuation) {
        super(continuation);
        this.manager = readingLogSync;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.manager.syncIfOnline(this);
    }
}
