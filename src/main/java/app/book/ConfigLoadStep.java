/*
 * Applies a captcha config response to the view model and reports through the callback whether
 * captcha is required. A successful response with a payload stores the payload, the required flag,
 * the parsed provider and any prompt whose show flag is set. It then picks the next state from the
 * provider. Any other response falls back to IDLE with captcha turned off. The callback runs once
 * on each path, after the state writes.
 */
package app.book;

import android.util.Log;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import kotlin.ResultKt;

import kotlin.NoWhenBranchMatchedException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import tw.zallevia.voler.enums.CaptchaProvider;
import tw.zallevia.voler.enums.CaptchaState;
import tw.zallevia.voler.protocols.TclCaptchaConfigApiResponse;
import tw.zallevia.voler.protocols.TclCaptchaUpdatePrompt;
import tw.zallevia.voler.protocols.TclError;

public final class ConfigLoadStep extends SuspendLambda implements Function2<Object, Object, Object> {
	public final Function1 $callback;
	public final TclCaptchaConfigApiResponse $response;
	public final CaptchaViewModel $viewModel;

	public ConfigLoadStep(TclCaptchaConfigApiResponse response, CaptchaViewModel viewModel, Function1 callback, Continuation completion) {
		super(2, completion);
		this.$response = response;
		this.$viewModel = viewModel;
		this.$callback = callback;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		CaptchaViewModel captchaViewModel = this.$viewModel;
		Function1 unaryFunction = this.$callback;
		return (Continuation) (new ConfigLoadStep(this.$response, captchaViewModel, unaryFunction, completion));
	}

	@Override
	public final Object invoke(Object value, Object value2) {
		return ((ConfigLoadStep) this.create(value, (Continuation) value2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure($result);
		TclCaptchaConfigApiResponse response = this.$response;
		// Both a success flag and a non-null payload are needed. A success with no payload takes
		// the failure branch.
		if (response.getSuccess() && response.getPayload() != null) {
			CaptchaViewModel viewModel = this.$viewModel;
			viewModel.mutableToken.setValue(response.getPayload());
			viewModel = this.$viewModel;
			viewModel.mutableEnabled.setValue(response.getPayload().getRequired());
			// The provider string is parsed once here and reused for the stored value, the log
			// line and the switch below.
			CaptchaProvider provider = CaptchaProvider.Companion.fromString(response.getPayload().getProvider());
			viewModel = this.$viewModel;
			viewModel.mutableProvider.setValue(provider);
			Log.d("CaptchaViewModel", "Config loaded: required=" + response.getPayload().getRequired() + ", provider=" + provider);
			TclCaptchaUpdatePrompt captcha = response.getPayload().getUpdatePrompt();
			// A prompt is stored only when it is present and its show flag is set. Otherwise the
			// previously stored value is left untouched.
			if (captcha != null && captcha.getShow()) {
				Log.d("CaptchaViewModel", "Update prompt required: " + captcha.getTitle());
				viewModel = this.$viewModel;
				viewModel.mutableCaptchaId.setValue(captcha);
			}

			if (response.getPayload().getRequired()) {
				// The cases follow CaptchaProviderOrdinalsAlt. TURNSTILE is case 1 and goes
				// straight to READY. CUSTOM is case 2 and starts the image load. DISABLED is case
				// 3 and stays IDLE. A provider with no slot in that table reads 0 and throws
				// NoWhenBranchMatchedException.
				switch (CaptchaProviderOrdinalsAlt.$EnumSwitchMapping$0[provider.ordinal()]) {
					case 1:
						viewModel = this.$viewModel;
						viewModel.mutableState.setValue(CaptchaState.READY);
						break;
					case 2:
						viewModel = this.$viewModel;
						viewModel.loadImageCaptcha();
						break;
					case 3:
						viewModel = this.$viewModel;
						viewModel.mutableState.setValue(CaptchaState.IDLE);
						break;
					default:
						throw new NoWhenBranchMatchedException();
				}
			} else {
				viewModel = this.$viewModel;
				viewModel.mutableState.setValue(CaptchaState.IDLE);
			}

			// The callback receives the same required flag that was stored in mutableEnabled.
			this.$callback.invoke(response.getPayload().getRequired());
			return Unit.INSTANCE;
		} else {
			StringBuilder builder = (new StringBuilder()).append("Config load failed: ");
			TclError error = response.getError();
			Integer status;
			// Without an error object the status is logged as null, for example "Config load
			// failed: null".
			if (error != null) {
				status = Integer.valueOf(error.getStatus());
			} else {
				status = null;
			}

			Log.w("CaptchaViewModel", builder.append(status).toString());
			CaptchaViewModel viewModel = this.$viewModel;
			viewModel.mutableState.setValue(CaptchaState.IDLE);
			viewModel = this.$viewModel;
			viewModel.mutableEnabled.setValue(Boolean.valueOf(false));
			this.$callback.invoke(Boolean.valueOf(false));
			return Unit.INSTANCE;
		}
	}
}
