/*
 * Coroutine body for a failed captcha config load. It returns the view model to IDLE, turns
 * captcha off and stores a fixed error message. It then tells the caller that captcha is not
 * required by passing false to the callback, and it completes without suspending.
 */
package app.book;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import tw.zallevia.voler.enums.CaptchaState;

public final class CaptchaResetStep extends SuspendLambda implements Function2<Object, Object, Object> {
	public final CaptchaViewModel $viewModel;
	public final Function1 $callback;

	public CaptchaResetStep(CaptchaViewModel viewModel, Function1 callback, Continuation completion) {
		super(2, completion);
		this.$viewModel = viewModel;
		this.$callback = callback;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		// A fresh step carries both captured values over to the new completion.
		return (Continuation) (new CaptchaResetStep(this.$viewModel, this.$callback, completion));
	}

	@Override
	public final Object invoke(Object value, Object value2) {
		return ((CaptchaResetStep) this.create(value, (Continuation) value2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure($result);
		CaptchaViewModel viewModel = this.$viewModel;
		viewModel.mutableState.setValue(CaptchaState.IDLE);
		viewModel = this.$viewModel;
		viewModel.mutableEnabled.setValue(Boolean.valueOf(false));
		viewModel = this.$viewModel;
		viewModel.mutableError.setValue("驗證碼配置載入失敗");
		// The callback runs last, after every state write. A caller that reacts to false therefore
		// already sees enabled set to false.
		this.$callback.invoke(Boolean.valueOf(false));
		return Unit.INSTANCE;
	}
}
