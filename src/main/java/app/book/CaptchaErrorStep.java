/*
 * Coroutine body that puts the captcha view model into its error state. It sets the state to
 * ERROR, then stores the same fixed message that ImageCaptchaLoadStep uses when an image load
 * fails. It never suspends and returns Unit.
 */
package app.book;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import tw.zallevia.voler.enums.CaptchaState;

public final class CaptchaErrorStep extends SuspendLambda implements Function2<Object, Object, Object> {
	public final CaptchaViewModel $viewModel;

	public CaptchaErrorStep(CaptchaViewModel viewModel, Continuation completion) {
		super(2, completion);
		this.$viewModel = viewModel;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		// Each run needs its own instance bound to the new completion, so the captured view model
		// is copied into a fresh step.
		return (Continuation) (new CaptchaErrorStep(this.$viewModel, completion));
	}

	@Override
	public final Object invoke(Object value, Object value2) {
		// The first argument is ignored, and the step always starts with Unit as its result.
		return ((CaptchaErrorStep) this.create(value, (Continuation) value2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		// Rethrows when the resumed result carries a failure.
		ResultKt.throwOnFailure($result);
		CaptchaViewModel viewModel = this.$viewModel;
		viewModel.mutableState.setValue(CaptchaState.ERROR);
		viewModel = this.$viewModel;
		viewModel.mutableError.setValue("驗證碼圖片載入失敗");
		return Unit.INSTANCE;
	}
}
