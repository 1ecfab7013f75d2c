package app.sync;

import app.continuation.Continuation2;
import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.intrinsics.CoroutineSingletons;
import app.result.CoroutineUtils;
import app.scope.CoroutineScope;
import app.unit.UnitValue;
import app.util4.AppUtilsKt;
import tw.zallevia.voler.protocols.TclRentingListPayloadItem;

/**
 * Coroutine body that returns the bytes of an item's small cover image. The read has no suspension
 * point, so it blocks the thread running invokeSuspend.
 */
public final class CoverImageFetcher extends ArityLambda implements BinaryFunction {
    public final TclRentingListPayloadItem item;

    public CoverImageFetcher(TclRentingListPayloadItem tclRentingListPayloadItem, Continuation2 continuation) {
        super(2, continuation);
        this.item = tclRentingListPayloadItem;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        // The new instance keeps the same item; the value argument is not used.
        return new CoverImageFetcher(this.item, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CoverImageFetcher) create((CoroutineScope) scope, (Continuation2) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            CoroutineUtils.throwOnFailure(result);
            return AppUtilsKt.readUrlBytes(new java.net.URL(this.item.getCoverImageUrl().getSmall()));
        } catch (Throwable thrown) {
            // Rethrows the original throwable as is, so a bad URL or failed read reaches the
            // caller with its own type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // An unchecked cast, so no wrapper exception is created.
        throw (T) thrown;
    }
}
