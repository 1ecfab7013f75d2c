package app.book;

import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.function.UnaryFunction;

import result.CoroutineUtils;

import lang.Unit;
import continuation.Continuation2;
import intrinsics.CoroutineSingletons;

import tw.zallevia.voler.enums.CaptchaState;

/**
 * Fallback when config loading fails: the captcha goes idle and disabled, error text is set, and
 * the callback receives false.
 */
public final class CaptchaResetStep extends ArityLambda implements BinaryFunction {
	public final CaptchaViewModel $viewModel;
	public final UnaryFunction $callback;

	public CaptchaResetStep(CaptchaViewModel viewModel, UnaryFunction callback, Continuation2 completion) {
		super(2, completion);
		this.$viewModel = viewModel;
		this.$callback = callback;
	}

	@Override
	public final Continuation2 create(Object value, Continuation2 completion) {
		return (Continuation2) (new CaptchaResetStep(this.$viewModel, this.$callback, completion));
	}

	@Override
	public final Object invoke(Object value, Object value2) {
		return ((CaptchaResetStep) this.create(value, (Continuation2) value2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		CoroutineUtils.throwIfFailed($result);
		CaptchaViewModel viewModel = this.$viewModel;
		viewModel.mutableState.j(CaptchaState.IDLE);
		viewModel = this.$viewModel;
		viewModel.mutableEnabled.j(Boolean.valueOf(false));
		viewModel = this.$viewModel;
		viewModel.mutableError.j("驗證碼配置載入失敗");
		// Called last, after the state, the enabled flag and the error text are all set.
		this.$callback.invoke(Boolean.valueOf(false));
		return Unit.INSTANCE;
	}
}
