package app.sync;

import tw.zallevia.voler.database.binding.Binding;

public final class SiteIdUpdateCoroutine extends V5.i_2 implements d6.p_2 {
    public final Binding binding;

    public SiteIdUpdateCoroutine(Binding binding, T5.f_2 continuation) {
        super(2, continuation);
        this.binding = binding;
    }

    @Override
    public final T5.f_2 create(Object obj, T5.f_2 continuation) {
        return new SiteIdUpdateCoroutine(this.binding, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke ignores the return of invokeSuspend and always yields unit; the body has no
        // suspension point.
        SiteIdUpdateCoroutine siteIdUpdateCoroutine = (SiteIdUpdateCoroutine) create((q6.v_2) obj, (T5.f_2) obj2);
        O5.r unit = O5.r.a;
        siteIdUpdateCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        U5.a_2 suspended = U5.a_2.COROUTINE_SUSPENDED;
        a.a_2.R(obj);
        // Calls handleSessionRevoked for this binding's site id in a single step.
        app.util2.AppUtils.handleSessionRevoked(this.binding.getSiteId());
        return O5.r.a;
    }

}
