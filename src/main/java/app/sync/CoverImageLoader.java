/*
 * Coroutine body that fetches the small cover image of a renting-list item as a byte array. invoke
 * copies the item into a fresh instance through create and runs invokeSuspend. That call opens the
 * URL and reads it fully, blocking its thread for the whole download.
 */
package app.sync;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import tw.zallevia.voler.protocols.TclRentingListPayloadItem;

public final class CoverImageLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TclRentingListPayloadItem item;

    public CoverImageLoader(TclRentingListPayloadItem tclRentingListPayloadItem, Continuation continuation) {
        super(2, continuation);
        this.item = tclRentingListPayloadItem;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CoverImageLoader(this.item, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CoverImageLoader) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            // A bad URL, a read error or a failure delivered in result all reach the catch and are
            // rethrown as the same throwable.
            return TextStreamsKt.readBytes(new java.net.URL(this.item.getCoverImageUrl().getSmall()));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op at runtime, so checked exceptions pass through
        // undeclared. The return type exists only so call sites can use throw.
        throw (T) thrown;
    }
}
