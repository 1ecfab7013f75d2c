/*
 * Handles completion of a Graph API request. On completion it forwards the response and the stored
 * callback list to ANRHandler.b for kind 0, and takes the crash-handler branch for any other kind.
 */
package app.crashreport;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.facebook.internal.instrument.crashreport.CrashHandler;

import java.util.List;

public final class InstrumentCallback implements GraphRequest.Callback {
    /**
     * Selects the onCompleted branch: 0 for ANR reporting, any other value for the crash branch.
     */
    public final int kind;
    public final List callbacks;

    public InstrumentCallback(int i, List list) {
        this.kind = i;
        this.callbacks = list;
    }

    @Override // com.facebook.GraphRequest.Callback
    public final void onCompleted(GraphResponse graphResponse) {
        switch (this.kind) {
            case 0:
                ANRHandler.b(this.callbacks, graphResponse);
                return;
            default:
                ((CrashHandler.Companion) null).a(this.callbacks, graphResponse);
                return;
        }
    }
}
