/*
 * Coroutine body that moves navigation one step up from whatever activity the application reports
 * as current. When that activity is MainActivity, it calls navigateUp on the activity's nav
 * controller. Any exception from that call is logged and sent to Crashlytics with the activity
 * class name as a custom key, and is not rethrown. For any other activity it only logs a warning
 * and records the class name, and nothing navigates.
 */
package app.ui;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tw.zallevia.voler.MainActivity;
import tw.zallevia.voler.TaiwanCloudLibraryApplication;

public final class NavigateUpSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TaiwanCloudLibraryApplication application;

    public NavigateUpSuspend(TaiwanCloudLibraryApplication taiwanCloudLibraryApplication, Continuation continuation) {
        super(2, continuation);
        this.application = taiwanCloudLibraryApplication;
    }

    /**
     * Builds a fresh instance for each run, carrying over only the application; the scope argument
     * is dropped.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new NavigateUpSuspend(application, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((NavigateUpSuspend) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure passed in as the result. The body has no suspension point, so this is
        // the only use of that argument.
        ResultKt.throwOnFailure(obj);
        Activity activityCurrentActivity = application.getCurrentActivity();
        if (activityCurrentActivity instanceof MainActivity) {
            try {
                ((MainActivity) activityCurrentActivity).getNavController().navigateUp();
            } catch (Exception e2) {
                // The catch keeps a navigation failure from escaping the coroutine. The log,
                // breadcrumb, activity key and exception together give Crashlytics the context of
                // the failed call.
                Log.e("WebViewFragment", "Failed to navigate up", e2);
                FirebaseCrashlytics firebaseCrashlyticsInstance = FirebaseCrashlytics.getInstance();
                firebaseCrashlyticsInstance.log("Navigation failed in binding callback");
                firebaseCrashlyticsInstance.setCustomKey("activity_type", activityCurrentActivity.getClass().getSimpleName());
                firebaseCrashlyticsInstance.recordException(e2);
            }
        } else {
            String simpleName = activityCurrentActivity.getClass().getSimpleName();
            // No exception is recorded in this branch, only a warning, a breadcrumb and the
            // activity class name.
            Log.w("WebViewFragment", "Current activity is not MainActivity: " + simpleName);
            FirebaseCrashlytics firebaseCrashlyticsInstance2 = FirebaseCrashlytics.getInstance();
            firebaseCrashlyticsInstance2.log("Binding callback called from non-MainActivity: " + simpleName);
            firebaseCrashlyticsInstance2.setCustomKey("activity_type", simpleName);
        }
        return Unit.INSTANCE;
    }
}
