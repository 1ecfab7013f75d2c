/*
 * Runs StorageViewModel.refreshBooks as a coroutine body. invoke makes a fresh copy through create
 * and runs invokeSuspend on it. invokeSuspend rethrows a failed result, calls refreshBooks once
 * and returns Unit, so the body ends in one step.
 */
package app.ui;

import app.book.StorageViewModel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReloadCoroutine extends SuspendLambda implements Function2 {
    public final StorageViewModel viewModel;

    public ReloadCoroutine(StorageViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    public final Continuation create(Object obj, Continuation continuation) {
        // The receiver argument is not kept; each run gets its own instance tied to the given
        // continuation.
        return new ReloadCoroutine(this.viewModel, continuation);
    }

    public final Object invoke(Object obj, Object obj2) {
        // Starting with Unit is the initial resume value that throwOnFailure then checks.
        return ((ReloadCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the coroutine is resumed with a failure result, this rethrows its exception, so
        // refreshBooks is not reached.
        ResultKt.throwOnFailure(obj);
        this.viewModel.refreshBooks();
        return Unit.INSTANCE;
    }
}
