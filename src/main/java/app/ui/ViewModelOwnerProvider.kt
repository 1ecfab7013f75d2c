/*
 * Returns a value derived from owner, with kind choosing both the owner type it expects and the
 * result; an owner of any other type makes the cast throw ClassCastException. Kinds 1, 5 and 7
 * return the owner itself as a fragment. Kinds 2, 6 and 8 need a nested ViewModelOwnerProvider
 * whose owner is that fragment, and they return the fragment's viewModelStore. Kinds 3 and 4 get
 * the fragment through a LibraryFragmentProvider.
 */
package app.ui

import app.function.NullaryFunction
import tw.zallevia.voler.fragments.PopularFragment
import tw.zallevia.voler.fragments.SignInFragment
import tw.zallevia.voler.fragments.SignUpFragment
import tw.zallevia.voler.fragments.SiteLoginFragment

class ViewModelOwnerProvider(
    val owner: Any,
    val kind: Int
) : NullaryFunction<Any?> {

    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                val fragment = (owner as U0.f_2).e as PopularFragment
                fragment.viewModelStore
            }
            1 -> owner as SignInFragment
            2 -> {
                val fragment = (owner as ViewModelOwnerProvider).owner as SignInFragment
                fragment.viewModelStore
            }
            3 -> {
                val fragment = (owner as LibraryFragmentProvider).fragment
                fragment.viewModelStore
            }
            4 -> {
                val fragment = (owner as LibraryFragmentProvider).fragment
                fragment.viewModelStore
            }
            5 -> owner as SignUpFragment
            6 -> {
                val fragment = (owner as ViewModelOwnerProvider).owner as SignUpFragment
                fragment.viewModelStore
            }
            7 -> owner as SiteLoginFragment
            8 -> {
                val fragment = (owner as ViewModelOwnerProvider).owner as SiteLoginFragment
                fragment.viewModelStore
            }
            // Yields the computed state only when it is an L_2 whose a is REFRESH; any other
            // result, including null, gives null.
            9 -> {
                val list = (((owner as app.viewport2.J_2).b.e as G6.g_2).f as g2.q_2).b()
                val state = P5.r.F0(list) as app.viewport2.N_2?
                if (state is app.viewport2.L_2 && state.a == app.viewport2.G_2.REFRESH) state else null
            }
            10 -> {
                val flow = (owner as h2.b_2).k_2
                flow.k(Unit)
                Unit
            }
            11 -> {
                val scope = owner as k0.b_2
                var container = scope.s
                // The container is created once and stored back in s, so later calls return the
                // same instance. Its b is filled only while b is null, and c() runs before the
                // assignment.
                if (container == null) {
                    container = k0.i_2()
                    scope.s = container
                }
                if (container.b == null) {
                    val graphicsContext = (a.a_2.K(scope) as G0.y_2).graphicsContext
                    container.c()
                    container.b = graphicsContext
                }
                container
            }
            12 -> {
                val state = owner as t0.I_2
                // The value is incremented only when o matches it. For example, with o and g()
                // both 4 the value becomes 5, and a second call with o still 4 changes nothing.
                if (state.o == state.l.g()) {
                    state.l.h(state.l.g() + 1)
                }
                Unit
            }
            13 -> {
                val liveDataScope = owner as d0.l_2
                liveDataScope.g as q6.v_2
            }
            14 -> {
                val scope = owner as y0.e_2
                scope.z0()
            }
            else -> {
                val coroutineScope = owner as q6.v_2
                z.d_2.h(coroutineScope.K())
            }
        }
}
