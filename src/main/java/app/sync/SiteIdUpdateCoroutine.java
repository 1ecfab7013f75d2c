/*
 * Coroutine body that passes the binding's site id to AppUtils.handleSessionRevoked and finishes
 * without suspending.
 */
package app.sync;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tw.zallevia.voler.database.binding.Binding;

public final class SiteIdUpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Binding binding;

    public SiteIdUpdateCoroutine(Binding binding, Continuation continuation) {
        super(2, continuation);
        this.binding = binding;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The new instance captures the same Binding, so each run acts on the same site id.
        return new SiteIdUpdateCoroutine(this.binding, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SiteIdUpdateCoroutine siteIdUpdateCoroutine = (SiteIdUpdateCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is discarded, so invoke yields Unit even when the body would
        // return something else.
        siteIdUpdateCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure passed in as the resume value is rethrown before the handler runs, so
        // handleSessionRevoked is skipped in that case.
        ResultKt.throwOnFailure(obj);
        app.util2.AppUtils.handleSessionRevoked(this.binding.getSiteId());
        return Unit.INSTANCE;
    }

}
