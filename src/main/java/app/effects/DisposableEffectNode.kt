package app.effects

import kotlin.jvm.internal.Ref

class DisposableEffectNode : g0.n_2(), F0.i_2, F0.f0_2 {
    var handle: I.C_2? = null
    var attached = false

    // Re-read the handle and, while attached, swap it for the new one.
    override fun U() {
        val ref = Ref.ObjectRef<I.C_2?>()
        Y2.g_2.R(this, DeferredAction(0, ref, this))
        val newHandle = ref.element
        if (attached) {
            // The old handle is released before the new one is taken up.
            handle?.b()
            newHandle?.a()
            handle = newHandle
        }
    }

    override fun o0(): Boolean {
        return false
    }

    override fun t0() {
        handle?.b()
        // Cleared so a later swap cannot release it twice.
        handle = null
    }
}
