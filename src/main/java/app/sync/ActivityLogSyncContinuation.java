/*
 * Keeps the suspended state of SyncManager.syncLogs: its fields hold that function's locals and
 * progress between suspension points, and invokeSuspend re-enters syncLogs with this object so the
 * call can pick up where it stopped.
 */
package app.sync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import tw.zallevia.voler.database.reading.ActivityLogsDao;

import app.coroutines.InterceptedContinuation;

public final class ActivityLogSyncContinuation extends InterceptedContinuation {
    public SyncManager manager;
    public String text;
    public SyncSession session;
    public SyncTask task;
    public ActivityLogsDao activityLogsDao;
    public List list;
    public ArrayList arrayList;
    public Object value;
    public JSONArray jsonArray;
    public long longValue;
    public Object result;
    public int label;
    public final SyncManager this$0;

    public ActivityLogSyncContinuation(SyncManager syncManager, InterceptedContinuation continuation) {
        super(continuation);
        this.this$0 = syncManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks this object as a resumed continuation rather than a
        // fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.syncLogs(null, 0L, null, null, this);
    }
}
