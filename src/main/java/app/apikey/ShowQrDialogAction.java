/*
 * Builds and shows the QR verification dialog entirely in code as a coroutine body that runs once.
 * It stacks the QR bitmap, an instruction line, the signed-in account name, an empty countdown
 * line and a cancel button in a vertical LinearLayout. It then starts a QrCountdownTimer sized
 * from the session's expiry. The timer and the AlertDialog are both stored on the shared
 * VerificationDialogState, so VerificationDialogState.dismiss can cancel and close them together.
 * The CompletableDeferred result is passed to both the cancel button listener and the timer.
 */
package app.apikey;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import app.ui.listeners.DispatchingClickListener;
import app.sync.AccountState;
import tw.zallevia.voler.TaiwanCloudLibraryApplication;
import tw.zallevia.voler.security.QRCodeVerifier;
import tw.zallevia.voler.security.QrCountdownTimer;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineScope;

public final class ShowQrDialogAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final QRCodeVerifier verifier;
    /**
     * Supplies the expiry, in seconds, that sizes the countdown.
     */
    public final QrSession config;
    public final Bitmap qrBitmap;
    public final VerificationDialogState dialogState;
    /**
     * The deferred verification result, shared with the cancel listener and the countdown timer.
     */
    public final CompletableDeferred<String> scope;

    public ShowQrDialogAction(QRCodeVerifier qRCodeVerifier, QrSession qrSession, Bitmap bitmap, VerificationDialogState verificationDialogState, CompletableDeferred<String> qrVerificationCallback, Continuation<Object> continuation) {
        super(2, continuation);
        this.verifier = qRCodeVerifier;
        this.config = qrSession;
        this.qrBitmap = bitmap;
        this.dialogState = verificationDialogState;
        this.scope = qrVerificationCallback;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        VerificationDialogState verificationDialogState = this.dialogState;
        CompletableDeferred<String> qrVerificationCallback = this.scope;
        Bitmap bitmap = this.qrBitmap;
        // Copies every captured value into a new instance, so each launch works with the same
        // verifier, session, bitmap, state and deferred.
        return (Continuation) new ShowQrDialogAction(this.verifier, this.config, bitmap, verificationDialogState, qrVerificationCallback, (Continuation<Object>) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        ShowQrDialogAction showQrDialogAction = (ShowQrDialogAction) (Object) create(obj, obj2);
        Unit unit = Unit.INSTANCE;
        // The body never suspends, so Unit is returned without checking for a suspension marker.
        showQrDialogAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);

        // Every view and the dialog are built with the verifier's activity as their context.
        Context context = this.verifier.getActivity();
        // Sizes are dp values multiplied by the display density and truncated to whole pixels. For
        // example, at density 2.625 the 20 dp padding becomes 52 px and the QR image becomes 735
        // px square.
        float f = context.getResources().getDisplayMetrics().density;
        int i = (int) (20 * f);
        int i2 = (int) (8 * f);
        LinearLayout linearLayout = new LinearLayout(context);
        // 1 is VERTICAL for the orientation and CENTER_HORIZONTAL for the gravity, so the children
        // stack and are centred across the width.
        linearLayout.setOrientation(1);
        linearLayout.setGravity(1);
        linearLayout.setPadding(i, i, i, i);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(this.qrBitmap);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (280 * f), (int) (280 * f));
        layoutParams.gravity = 1;
        layoutParams.bottomMargin = (int) (16 * f);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setContentDescription("QR Code");
        linearLayout.addView(imageView);
        TextView textView = new TextView(context);
        // Asks the user to scan the code with a phone and finish verification with the same
        // account.
        textView.setText("請用手機掃描 QR Code\n並使用相同帳號完成驗證");
        textView.setTextSize(16.0f);
        textView.setTextColor(Color.parseColor("#333333"));
        // 17 is Gravity.CENTER.
        textView.setGravity(17);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.bottomMargin = (int) (12 * f);
        textView.setLayoutParams(layoutParams2);
        linearLayout.addView(textView);
        TaiwanCloudLibraryApplication taiwanCloudLibraryApplication = TaiwanCloudLibraryApplication.instance;
        AccountState accountState;
        LiveData userNameLive;
        String str;
        // Any null link in the chain leaves the name null: no application instance, no account
        // state or no live data. A live data with no value does the same.
        if (taiwanCloudLibraryApplication != null && (accountState = taiwanCloudLibraryApplication.getAccountState()) != null
                && (userNameLive = accountState.getUserNameLive()) != null) {
            str = (String) userNameLive.getValue();
        } else {
            str = null;
        }
        TextView textView2 = new TextView(context);
        StringBuilder sb = new StringBuilder("帳號：");
        // A null name shows only the account label with nothing after it, so the word null never
        // appears.
        sb.append(str != null ? str : "");
        textView2.setText(sb.toString());
        textView2.setTextSize(14.0f);
        textView2.setTextColor(Color.parseColor("#666666"));
        textView2.setGravity(17);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams3.bottomMargin = i2;
        textView2.setLayoutParams(layoutParams3);
        linearLayout.addView(textView2);
        // Starts without text and is handed to the countdown timer below.
        TextView textView3 = new TextView(context);
        textView3.setTextSize(14.0f);
        textView3.setTextColor(Color.parseColor("#999999"));
        textView3.setGravity(17);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.bottomMargin = (int) (f * 16);
        textView3.setLayoutParams(layoutParams4);
        linearLayout.addView(textView3);
        VerificationDialogState verificationDialogState = this.dialogState;
        Button button = new Button(context);
        button.setText("取消");
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams5.gravity = 1;
        button.setLayoutParams(layoutParams5);
        // The cancel button's listener receives the dialog state and the deferred result.
        button.setOnClickListener(new DispatchingClickListener(10, verificationDialogState, this.scope));
        linearLayout.addView(button);
        // Not cancelable and not closed by outside taps, so back presses and touches outside the
        // dialog leave it open.
        AlertDialog create = new AlertDialog.Builder(context).setView(linearLayout).setCancelable(false).create();
        create.setCanceledOnTouchOutside(false);
        // expiresIn is scaled from seconds to the milliseconds the timer takes. For example, 120
        // becomes 120000.
        QrCountdownTimer qrCountdownTimer = new QrCountdownTimer(textView3, verificationDialogState, this.scope, this.config.getExpiresIn() * ((long) 1000));
        qrCountdownTimer.start();
        // The timer is stored before the dialog is shown and the dialog after. dismiss null-checks
        // each one, so it tears down whichever parts exist when it runs.
        verificationDialogState.timer = qrCountdownTimer;
        create.show();
        verificationDialogState.dialog = create;
        return Unit.INSTANCE;
    }
}
