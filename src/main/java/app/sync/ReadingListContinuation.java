/*
 * Continuation frame for ReadingLogSync.uploadReadingLogs that keeps a ReadingDao and a book list
 * across suspension; on resume it stores the result, sets the sign bit of label and calls
 * uploadReadingLogs(false, itself).
 */
package app.sync;

import java.util.List;

import tw.zallevia.voler.database.reading.ReadingDao;

public final class ReadingListContinuation extends V5.c_2 {
    public final ReadingLogSync repository;
    public ReadingDao dao;
    public List books;

    public ReadingListContinuation(ReadingLogSync repository, V5.c_2 continuation) {
        super(continuation);
        this.repository = repository;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.uploadReadingLogs(false, this);
    }

}
