/*
 * Coroutine body that stores a library sign-in as a binding and then asks the binding manager to
 * refresh. It takes the account, site, site account, token and expiration from the sign-in payload
 * and stamps the record with the sync service's database clock. It then either rewrites the
 * existing binding for the same account and site or upserts a new one. When the payload carries no
 * issue time, the clock time is used instead. The refresh callback is an AppLifecycleCallback
 * built with mode 4.
 */
package app.ui;

import app.controller.AppLifecycleCallback;
import app.sync.BindingManager;
import app.sync.TimeSyncService;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tw.zallevia.voler.TaiwanCloudLibraryApplication;
import tw.zallevia.voler.database.binding.Binding;
import tw.zallevia.voler.database.binding.BindingRepository;
import tw.zallevia.voler.protocols.TclLibrarySignInPayload;

public final class SaveBindingSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TaiwanCloudLibraryApplication application;
    public final TclLibrarySignInPayload payload;
    public Object scope;

    public SaveBindingSuspend(TaiwanCloudLibraryApplication taiwanCloudLibraryApplication, TclLibrarySignInPayload tclLibrarySignInPayload, Continuation continuation) {
        super(2, continuation);
        this.application = taiwanCloudLibraryApplication;
        this.payload = tclLibrarySignInPayload;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Keeps the scope passed in by the coroutine machinery on the new instance, so
        // invokeSuspend can read it.
        SaveBindingSuspend saveBindingSuspend = new SaveBindingSuspend(application, payload, continuation);
        saveBindingSuspend.scope = obj;
        return saveBindingSuspend;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveBindingSuspend) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        BindingRepository bindingRepository = application.getBindingRepository();
        TclLibrarySignInPayload tclLibrarySignInPayload = payload;
        String accountId = tclLibrarySignInPayload.getAccountId();
        String siteId = tclLibrarySignInPayload.getSiteId();
        String siteAccountId = tclLibrarySignInPayload.getSiteAccountId();
        int expiration = tclLibrarySignInPayload.getExpiration();
        String token = tclLibrarySignInPayload.getToken();
        TimeSyncService.Companion managerProvider = TimeSyncService.lock;
        // Creation time for a new record, read from the sync service's database clock.
        long jF = (int) managerProvider.getDatabaseHolder().currentTime();
        Long issuedAt = tclLibrarySignInPayload.getIssuedAt();
        // Record written when no binding exists yet for this account and site. It has an empty
        // site name, order 0, and the payload issue time, or the clock time when that is null.
        Binding binding = new Binding(accountId, siteId, "", siteAccountId, null, token, Integer.valueOf(expiration), 0, (int) jF, null, Long.valueOf(issuedAt != null ? issuedAt.longValue() : (int) managerProvider.getDatabaseHolder().currentTime()));
        // The lookup by account id and site id chooses the path. A pair that already has a binding
        // goes through update, any other through upsert.
        Binding bySite = bindingRepository.getBySite(tclLibrarySignInPayload.getAccountId(), tclLibrarySignInPayload.getSiteId());
        if (bySite != null) {
            // Replace the existing binding, keeping its site name and order
            String accountId2 = tclLibrarySignInPayload.getAccountId();
            String siteId2 = tclLibrarySignInPayload.getSiteId();
            String siteName = bySite.getSiteName();
            String siteAccountId2 = tclLibrarySignInPayload.getSiteAccountId();
            String token2 = tclLibrarySignInPayload.getToken();
            int expiration2 = tclLibrarySignInPayload.getExpiration();
            Integer num = Integer.valueOf(expiration2);
            int order = bySite.getOrder();
            // The time for the replacement record is read from the clock again, separately from
            // the value taken above.
            int jF2 = (int) managerProvider.getDatabaseHolder().currentTime();
            Long issuedAt2 = tclLibrarySignInPayload.getIssuedAt();
            bindingRepository.update(new Binding(accountId2, siteId2, siteName, siteAccountId2, null, token2, num, order, jF2, null, Long.valueOf(issuedAt2 != null ? issuedAt2.longValue() : (int) managerProvider.getDatabaseHolder().currentTime())));
        } else {
            bindingRepository.upsert(binding);
        }
        // The refresh is requested after the write on both branches, with callback mode 4.
        BindingManager.Companion.obtainInstance().refreshBindings((kotlin.jvm.functions.Function1) new AppLifecycleCallback(application, 4));
        return Unit.INSTANCE;
    }
}
