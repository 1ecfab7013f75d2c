/*
 * Coroutine body that downloads the small cover image of a renting-list item and returns its raw
 * bytes. invoke binds a fresh copy to the given completion and runs invokeSuspend. That call reads
 * the whole URL and blocks the calling thread until the read ends.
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

public final class CoverImageFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TclRentingListPayloadItem item;

    public CoverImageFetcher(TclRentingListPayloadItem tclRentingListPayloadItem, Continuation continuation) {
        super(2, continuation);
        this.item = tclRentingListPayloadItem;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CoverImageFetcher(this.item, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CoverImageFetcher) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            // Any failure leaves through the catch unchanged. This includes a malformed URL, an
            // I/O error while reading, or a failure passed in as result.
            return TextStreamsKt.readBytes(new java.net.URL(this.item.getCoverImageUrl().getSmall()));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
