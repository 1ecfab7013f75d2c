/*
 * Turns the HTTP result of an image captcha request into view model state. On a successful
 * response with a body, it stores the X-Captcha-Id header as the custom token, reads the whole
 * body into bytes, stores them and moves to READY. Otherwise it logs the response message and sets
 * ERROR with a fixed message. Any throwable, checked IOException included, leaves unwrapped
 * through rethrow.
 */
package app.book;

import android.util.Log;


import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import okhttp3.ResponseBody;

import java.io.IOException;

import kotlin.ResultKt;

import kotlin.Unit;
import okio.BufferedSource;
import retrofit2.Response;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import tw.zallevia.voler.enums.CaptchaState;

public final class ImageCaptchaLoadStep extends SuspendLambda implements Function2<Object, Object, Object> {
	public final Response<ResponseBody> $httpResult;
	public final CaptchaViewModel $viewModel;

	public ImageCaptchaLoadStep(Response httpResult, CaptchaViewModel viewModel, Continuation completion) {
		super(2, completion);
		this.$httpResult = httpResult;
		this.$viewModel = viewModel;
	}

	@Override
	public final Continuation create(Object value, Continuation completion) {
		return (Continuation) (new ImageCaptchaLoadStep(this.$httpResult, this.$viewModel, completion));
	}

	@Override
	public final Object invoke(Object value, Object value2) {
		return ((ImageCaptchaLoadStep) this.create(value, (Continuation) value2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		try {
			CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
			ResultKt.throwOnFailure(result);
			Response response = this.$httpResult;
			Object body;
			CaptchaViewModel viewModel;
			if (response.isSuccessful() && (body = this.$httpResult.body()) != null) {
				String headerValue = response.headers().get("X-Captcha-Id");
				// A missing header is stored as an empty string rather than null.
				String captchaId = headerValue != null ? headerValue : "";
				viewModel = this.$viewModel;
				viewModel.customToken.setValue(captchaId);
				ResponseBody responseBody = (ResponseBody) body;
				byte[] bytes;
				if (responseBody != null) {
					// Read the whole body, checking it against the declared content length
					long contentLength = responseBody.contentLength();
					// A declared length above Integer.MAX_VALUE cannot fit in a byte array, so the
					// load fails before anything is read.
					if (contentLength > 2147483647L) {
						throw new IOException("Cannot buffer entire body for content length: " + contentLength);
					}
					BufferedSource source = responseBody.source();
					try {
						bytes = source.readByteArray();
					} catch (Throwable error) {
						try {
							throw error;
						} finally {
							kotlin.io.CloseableKt.closeFinally(source, error);
						}
					}
					// On success the source is closed here, once the read has finished.
					source.close();
					int length = bytes.length;
					// A length of -1 means unknown and skips the check. Otherwise a mismatch
					// fails: for example, a declared 2048 with 2000 bytes read throws an
					// IOException.
					if (contentLength != -1L && contentLength != length) {
						throw new IOException("Content-Length (" + contentLength + ") and stream length (" + length + ") disagree");
					}
				} else {
					bytes = null;
				}
				viewModel = this.$viewModel;
				// The bytes are stored before the state turns READY, so anything that sees READY
				// finds them already set.
				viewModel.mutableImageCaptcha.setValue(bytes);
				StringBuilder builder = (new StringBuilder()).append("Image captcha loaded: captchaId=").append(captchaId).append(", size=");
				Integer size;
				if (bytes != null) {
					size = Integer.valueOf(bytes.length);
				} else {
					size = null;
				}

				Log.d("CaptchaViewModel", builder.append(size).toString());
				viewModel = this.$viewModel;
				viewModel.mutableState.setValue(CaptchaState.READY);
			} else {
				Log.w("CaptchaViewModel", "Image captcha load failed: " + response.message());
				viewModel = this.$viewModel;
				viewModel.mutableState.setValue(CaptchaState.ERROR);
				viewModel = this.$viewModel;
				viewModel.mutableError.setValue("驗證碼圖片載入失敗");
			}

			return Unit.INSTANCE;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown unchanged. The
		// RuntimeException return type is never produced; it only lets callers write throw.
		throw (T) thrown;
	}
}
