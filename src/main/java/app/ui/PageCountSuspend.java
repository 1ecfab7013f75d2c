/*
 * Coroutine body that reads the thumbnail provider's lazyValue and returns it as an Integer.
 */
package app.ui;

import app.image.PdfPageThumbnailProvider;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PageCountSuspend extends SuspendLambda implements Function2 {
    public final PdfPageThumbnailProvider viewModel;

    public PageCountSuspend(PdfPageThumbnailProvider pdfPageThumbnailProvider, Continuation continuation) {
        super(2, continuation);
        this.viewModel = pdfPageThumbnailProvider;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PageCountSuspend(viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates a new instance bound to the given continuation and runs it at once with Unit as
        // the resumed result.
        return ((PageCountSuspend) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The value is cast to Number and narrowed with intValue. A value that is not a Number
        // throws ClassCastException.
        return new Integer(((Number) viewModel.lazyValue.getValue()).intValue());
    }
}
