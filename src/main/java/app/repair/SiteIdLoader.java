package app.repair;

import app.function.BinaryFunction;

import java.util.ArrayList;
import java.util.Collection;

import tw.zallevia.voler.TaiwanCloudLibraryApplication;
import tw.zallevia.voler.database.binding.Binding;

/**
 * Coroutine block that lists the site ID of every binding stored under key.
 */
public final class SiteIdLoader extends V5.i_2 implements BinaryFunction {
    public final TaiwanCloudLibraryApplication application;
    public final String key;

    public SiteIdLoader(TaiwanCloudLibraryApplication application, String key, T5.f_2 continuation) {
        super(2, continuation);
        this.application = application;
        this.key = key;
    }

    @Override
    public final T5.f_2 create(Object value, T5.f_2 continuation) {
        return new SiteIdLoader(application, key, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((SiteIdLoader) create((q6.v_2) p1, (T5.f_2) p2)).invokeSuspend(O5.r.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        U5.a_2 suspended = U5.a_2.COROUTINE_SUSPENDED;
        a.a_2.R(result);
        // The repository result is cast to Iterable; a different type fails here with
        // ClassCastException.
        Iterable<Binding> bindings = (Iterable) this.application.getBindingRepository().get(this.key);
        Collection siteIds = new ArrayList<>(P5.t_2.m0(bindings, 10));
        // Order and duplicates are kept; no bindings give an empty list.
        for (Binding binding : bindings) {
            siteIds.add(binding.getSiteId());
        }
        return siteIds;
    }
}
