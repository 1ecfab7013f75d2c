/*
 * Resets a site's stored binding, then asks a BookViewModel to sign in again and retry the path
 * using the binding's site password. The two variants differ only in the last flag passed to
 * reloginAndRetry: true for variant 0 and false for any other value.
 */
package app.book;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.sync.BindingManager;
import tw.zallevia.voler.database.binding.Binding;

public final class SitePasswordAction implements Function0<Unit> {

    public final int variant;

    public final String host;

    public final String user;

    public final BookViewModel callback;

    public final String path;

    public final Binding binding;

    public SitePasswordAction(String host, String user, BookViewModel callback, String path, Binding binding, int variant) {
        this.variant = variant;
        this.host = host;
        this.user = user;
        this.callback = callback;
        this.path = path;
        this.binding = binding;
    }

    @Override
    public Unit invoke() {
        switch (variant) {
            case 0: {
                BindingManager $this$with = BindingManager.Companion.obtainInstance();
                String host = this.host;
                String libraryId = this.user;
                // reloginAndRetry is called only after resetBindingForSite has returned for this
                // host and library.
                $this$with.resetBindingForSite(host, libraryId);
                Binding binding = this.binding;
                // The fourth argument is true only when a site password is stored, so a null
                // password is passed along with false.
                callback.reloginAndRetry(libraryId, this.path, binding.getSitePassword(), binding.getSitePassword() != null, null, false, true);
                return Unit.INSTANCE;
            }
            default: {
                BindingManager $this$with = BindingManager.Companion.obtainInstance();
                String host = this.host;
                String libraryId = this.user;
                $this$with.resetBindingForSite(host, libraryId);
                Binding binding = this.binding;
                callback.reloginAndRetry(libraryId, this.path, binding.getSitePassword(), binding.getSitePassword() != null, null, false, false);
                return Unit.INSTANCE;
            }
        }
    }

}
