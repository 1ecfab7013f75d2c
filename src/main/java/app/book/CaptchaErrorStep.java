package app.book;

import app.coroutines.ArityLambda;
import app.function.BinaryFunction;

import result.CoroutineUtils;

import lang.Unit;
import continuation.Continuation2;
import intrinsics.CoroutineSingletons;

import tw.zallevia.voler.enums.CaptchaState;

/**
 * Marks image loading as failed by setting ERROR and error text. Unlike CaptchaResetStep, it
 * leaves the enabled flag untouched and invokes no callback.
 */
public final class CaptchaErrorStep extends ArityLambda implements BinaryFunction {
	public final CaptchaViewModel $viewModel;

	public CaptchaErrorStep(CaptchaViewModel viewModel, Continuation2 completion) {
		super(2, completion);
		this.$viewModel = viewModel;
	}

	@Override
	public final Continuation2 create(Object value, Continuation2 completion) {
		return (Continuation2) (new CaptchaErrorStep(this.$viewModel, completion));
	}

	@Override
	public final Object invoke(Object value, Object value2) {
		return ((CaptchaErrorStep) this.create(value, (Continuation2) value2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		CoroutineUtils.throwIfFailed($result);
		CaptchaViewModel viewModel = this.$viewModel;
		viewModel.mutableState.j(CaptchaState.ERROR);
		viewModel = this.$viewModel;
		viewModel.mutableError.j("驗證碼圖片載入失敗");
		return Unit.INSTANCE;
	}
}
