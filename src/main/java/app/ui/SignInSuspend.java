/*
 * Coroutine body that signs the account state in from a library sign-in payload, then asks the
 * binding manager to refresh its bindings. The account type passed is always None, and the account
 * id comes straight from the payload. The refresh callback is an AppLifecycleCallback built with
 * mode 5. The body has no suspension point, so both steps run one after the other in a single
 * call.
 */
package app.ui;

import app.announcement.UrlUtils;
import app.controller.AppLifecycleCallback;
import app.sync.AccountState;
import app.sync.BindingManager;
import app.sync.RequestSigner;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tw.zallevia.voler.TaiwanCloudLibraryApplication;
import tw.zallevia.voler.enums.AccountType;
import tw.zallevia.voler.protocols.TclLibrarySignInPayload;

public final class SignInSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TaiwanCloudLibraryApplication application;
    public final TclLibrarySignInPayload payload;

    public SignInSuspend(TaiwanCloudLibraryApplication taiwanCloudLibraryApplication, TclLibrarySignInPayload tclLibrarySignInPayload, Continuation continuation) {
        super(2, continuation);
        this.application = taiwanCloudLibraryApplication;
        this.payload = tclLibrarySignInPayload;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies the application and payload into a new instance; unlike the binding-save
        // coroutine, the scope argument is not kept.
        return new SignInSuspend(application, payload, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SignInSuspend) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        AccountState accountState = application.getAccountState();
        AccountType accountType = AccountType.None;
        TclLibrarySignInPayload tclLibrarySignInPayload = payload;
        // The site account id has its scheme stripped and is then formatted as the display name before it reaches signIn;
        // the last two arguments are an empty string and null.
        accountState.signIn(accountType, tclLibrarySignInPayload.getAccountId(), RequestSigner.formatAccountId(UrlUtils.INSTANCE.stripScheme(null, tclLibrarySignInPayload.getSiteAccountId())), "", null);
        // The refresh is requested only after signIn has returned.
        BindingManager.Companion.obtainInstance().refreshBindings((kotlin.jvm.functions.Function1) new AppLifecycleCallback(application, 5));
        return Unit.INSTANCE;
    }
}
