/*
 * Coroutine body that looks up the bindings stored under key in the application's binding
 * repository and returns their site ids as a new list. It never suspends: the whole lookup and
 * mapping finish within one invokeSuspend call.
 */
package app.repair;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.Collection;

import tw.zallevia.voler.TaiwanCloudLibraryApplication;
import tw.zallevia.voler.database.binding.Binding;

public final class SiteIdLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TaiwanCloudLibraryApplication application;
    public final String key;

    public SiteIdLoader(TaiwanCloudLibraryApplication application, String key, Continuation continuation) {
        super(2, continuation);
        this.application = application;
        this.key = key;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SiteIdLoader(application, key, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a fresh loader for the given continuation and runs it at once; the scope argument
        // is only cast.
        return ((SiteIdLoader) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if the coroutine was resumed with an error.
        kotlin.ResultKt.throwOnFailure(result);
        // The repository result is cast to Iterable; a non-iterable value throws
        // ClassCastException.
        Iterable<Binding> bindings = (Iterable) this.application.getBindingRepository().get(this.key);
        // Uses the size as initial capacity when bindings is a Collection, otherwise 10.
        Collection siteIds = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(bindings, 10));
        for (Binding binding : bindings) {
            // One id per binding in iteration order, duplicates kept; no bindings yield an empty
            // list.
            siteIds.add(binding.getSiteId());
        }
        return siteIds;
    }
}
