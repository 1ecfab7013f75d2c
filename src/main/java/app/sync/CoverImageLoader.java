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
 * Coroutine body that reads the small cover image of one renting-list item and returns the bytes.
 * There is no suspension point, so the read runs on the calling thread inside invokeSuspend.
 */
public final class CoverImageLoader extends ArityLambda implements BinaryFunction {
    public final TclRentingListPayloadItem item;

    public CoverImageLoader(TclRentingListPayloadItem tclRentingListPayloadItem, Continuation2 continuation) {
        super(2, continuation);
        this.item = tclRentingListPayloadItem;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        // Only the item is carried over; the value argument is not used.
        return new CoverImageLoader(this.item, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CoverImageLoader) create((CoroutineScope) scope, (Continuation2) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            CoroutineUtils.throwOnFailure(result);
            return AppUtilsKt.readUrlBytes(new java.net.URL(this.item.getCoverImageUrl().getSmall()));
        } catch (Throwable thrown) {
            // Every throwable, checked or not, is rethrown unchanged, so callers see the original
            // type, such as MalformedURLException.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so nothing is wrapped. The return type only lets call sites write
        // "throw".
        throw (T) thrown;
    }
}
