/*
 * Packs many unrelated deferred tasks into one zero-argument function object, chosen by an integer
 * kind and fed two untyped slots, receiver and payload. A call to invoke switches on kind, casts
 * both slots to the types that branch expects, and either performs a side effect and returns Unit
 * or returns a computed value. Tasks include walking a node tree to feed flagged nodes a shared
 * configuration, placing a layout child, pushing scroll changes to an accessibility delegate,
 * building annotated text or a datastore file path, and resolving a fragment's view-model factory.
 * Callers must pair each kind with matching receiver and payload types, because a mismatch fails
 * with ClassCastException only when invoke runs; DisposableEffectNode builds kind 0 with a Ref and
 * reads the result back from it.
 */
package app.effects

import G0.Q0
import android.content.Context
import android.view.KeyEvent
import app.owner.LambdaFactory
import app.ui.LibraryFragmentProvider
import app.ui.NewsBodyArgumentsProvider
import app.ui.ViewModelOwnerProvider
import java.io.File
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import tw.zallevia.voler.fragments.AccountFragment
import tw.zallevia.voler.fragments.BindSiteCommonLibraryFragment
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.fragments.BookshelfFragment
import tw.zallevia.voler.fragments.CategoryFragment
import tw.zallevia.voler.fragments.ExhibitionFragment
import tw.zallevia.voler.fragments.LibraryFragment
import tw.zallevia.voler.fragments.LocalSignInFragment
import tw.zallevia.voler.fragments.NewArrivalFragment
import tw.zallevia.voler.fragments.NewsBodyFragment
import tw.zallevia.voler.fragments.PdfViewerFragment
import tw.zallevia.voler.fragments.PopularFragment
import tw.zallevia.voler.fragments.SignInFragment
import tw.zallevia.voler.fragments.SignInWithLibraryFragment
import tw.zallevia.voler.fragments.SignUpFragment
import tw.zallevia.voler.fragments.SiteLoginFragment

/**
 * Extends Lambda with arity 0 and implements () -> Any?, so an instance can go anywhere a
 * no-argument function is expected; kind, receiver and payload are fixed vals, so the same
 * instance repeats the same task on each call.
 */
class DeferredAction(
    val kind: Int,
    val receiver: Any?,
    val payload: Any?,
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Fixes kind 1 with the Ref as receiver and the node as payload; that branch may overwrite
     * ref.element with a fresh M0.i_2, so the caller sees the final configuration through the Ref
     * after invoke.
     */
    constructor(node: F0.D, ref: Ref.ObjectRef<M0.i_2>) : this(1, ref, node)

    /**
     * Fixes kind 11, whose branch hands entry to state.c.
     */
    constructor(state: d2.p_2, entry: d2.m_2, flag: Boolean) : this(11, state, entry)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // The result is Unit for kinds 0–3, 5, 10, 11 and any kind not listed, and a real value
        // for 4, 6–9 and 12–28.
        return when (kind) {
            // The result of Y2.g_2.p goes into the Ref rather than being returned, so the caller
            // reads it after the call.
            0 -> {
                (receiver as Ref.ObjectRef<Any?>).element = Y2.g_2.p(payload as DisposableEffectNode, D0.M_2.a)
                Unit
            }
            1 -> {
                val nodes = (payload as F0.D).y
                // The whole walk is skipped unless bit 8 is set in the g field of nodes.f.
                if (((nodes.f as g0.n_2).g and 8) != 0) {
                    var node: g0.n_2? = nodes.e as F0.r0_2
                    // Visits nodes from nodes.e along the h links and starts a depth-first search
                    // only at those whose own f has bit 8 set.
                    while (node != null) {
                        if ((node.f and 8) != 0) {
                            var current: g0.n_2? = node
                            var stack: W.d_2<g0.n_2>? = null
                            while (current != null) {
                                // When y() is true a fresh M0.i_2 with f = true replaces the
                                // shared one, so this node and every later node in the walk get
                                // the new object; i0() sets e on whichever object is current, and
                                // the node then receives it through e().
                                if (current is F0.q0_2) {
                                    val merges = current.y()
                                    val ref = receiver as Ref.ObjectRef<M0.i_2>
                                    if (merges) {
                                        val config = M0.i_2()
                                        ref.element = config
                                        config.f = true
                                    }
                                    if (current.i0()) {
                                        ref.element.e = true
                                    }
                                    current.e(ref.element)
                                } else if ((current.f and 8) != 0 && current is F0.k) {
                                    var child: g0.n_2? = current.r_2
                                    var count = 0
                                    while (child != null) {
                                        if ((child.f and 8) != 0) {
                                            if (++count == 1) {
                                                current = child
                                            } else {
                                                if (stack == null) {
                                                    stack = W.d_2(arrayOfNulls<g0.n_2>(16))
                                                }
                                                if (current != null) {
                                                    stack.c(current)
                                                    current = null
                                                }
                                                stack.c(child)
                                            }
                                        }
                                        child = child.i
                                    }
                                    // With exactly one flagged child the loop goes straight into
                                    // it without touching the stack.
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                // Reached for F0.q0_2 nodes, nodes that are neither flagged nor
                                // F0.k, and F0.k nodes without exactly one flagged child; the
                                // inner loop ends once this yields null.
                                current = a.a_2.d(stack)
                            }
                        }
                        node = node.h
                    }
                }
                Unit
            }
            2 -> {
                val owner = receiver as F0.L_2
                // Takes the placement scope from owner.a().q?.l when present, otherwise the
                // placementScope of the G0.y_2 returned by F0.G_2.a(owner.a).
                val scope: D0.N_2 = owner.a().q?.l
                    ?: (F0.G_2.a(owner.a) as G0.y_2).placementScope
                val coordinator = payload as F0.J_2
                val layerBlock = coordinator.C
                // Both branches pass the same placeable, position and zIndex after D0.N_2.a(scope,
                // placeable); they differ only in handing the coordinator's layer block C or null
                // to f0.
                if (layerBlock == null) {
                    val placeable = owner.a()
                    val position = coordinator.D_2
                    val zIndex = coordinator.E
                    D0.N_2.a(scope, placeable)
                    placeable.f0(a1.h_2.c(position, placeable.h), zIndex, null)
                } else {
                    val placeable = owner.a()
                    val position = coordinator.D_2
                    val zIndex = coordinator.E
                    D0.N_2.a(scope, placeable)
                    placeable.f0(a1.h_2.c(position, placeable.h), zIndex, layerBlock)
                }
                Unit
            }
            3 -> {
                // The block is read from receiver.c.d() on each invoke, so one set later is still
                // used; when it is null the payload is ignored.
                val block = (receiver as F0.n0_2).c.d()
                if (block != null) {
                    block.invoke(F0.N_2(payload as F0.O_2))
                }
                Unit
            }
            // Returns whatever G0.y_2.b reports for the key event.
            4 -> G0.y_2.b(receiver as G0.y_2, payload as KeyEvent)
            5 -> {
                val scrollState = receiver as G0.O0_2
                val horizontal = scrollState.h
                val vertical = scrollState.i
                val oldHorizontal = scrollState.f
                val oldVertical = scrollState.g
                // Each delta is the axis's current value, got by calling its a function, minus the
                // value cached in f or g; a missing axis or missing cache gives 0. Example: cached
                // 10f and current 25f give deltaX 15f, while a first call with no cache gives 0
                // and only seeds the cache below.
                val deltaX = if (horizontal != null && oldHorizontal != null) {
                    ((horizontal.a as () -> Any?).invoke() as Number).toFloat() - oldHorizontal
                } else {
                    0.0f
                }
                val deltaY = if (vertical != null && oldVertical != null) {
                    ((vertical.a as () -> Any?).invoke() as Number).toFloat() - oldVertical
                } else {
                    0.0f
                }
                // Accessibility work happens only when either axis moved.
                if (deltaX != 0.0f || deltaY != 0.0f) {
                    val id = scrollState.c
                    val delegate = payload as G0.K_2
                    val virtualId = delegate.D(id)
                    // Refreshes the screen bounds of the node found for delegate.n through
                    // setBoundsInScreen when delegate.o is set; an IllegalStateException here is
                    // swallowed so the rest of the update still runs.
                    val focused = delegate.t().e(delegate.n) as Q0?
                    if (focused != null) {
                        try {
                            val info = delegate.o
                            if (info != null) {
                                val rect = delegate.k(focused)
                                info.a.setBoundsInScreen(rect)
                            }
                        } catch (ignored: IllegalStateException) {
                        }
                    }
                    // Invalidation happens on every detected scroll, even when no focused node was
                    // found.
                    delegate.d.invalidate()
                    // Records each present axis under the scrolled node's virtual id in q and r_2,
                    // then calls z with its layout node, but only when the node, its semantics
                    // node and its layout node are all present.
                    val scrolled = delegate.t().e(virtualId) as Q0?
                    if (scrolled != null) {
                        val semanticsNode = scrolled.a
                        if (semanticsNode != null) {
                            val layoutNode = semanticsNode.c
                            if (layoutNode != null) {
                                if (horizontal != null) {
                                    delegate.q.h(virtualId, horizontal)
                                }
                                if (vertical != null) {
                                    delegate.r_2.h(virtualId, vertical)
                                }
                                delegate.z(layoutNode)
                            }
                        }
                    }
                }
                // The cache is refreshed on every call, changed or not, so the next delta is
                // measured from these values.
                if (horizontal != null) {
                    scrollState.f = (horizontal.a as () -> Any?).invoke() as Float?
                }
                if (vertical != null) {
                    scrollState.g = (vertical.a as () -> Any?).invoke() as Float?
                }
                Unit
            }
            6 -> {
                // Builds a range from the state's current value and the received value via G6.g_2,
                // then returns what H.i_2 gives for all three.
                val value = (receiver as U.B_2<*>).value as H.h_2
                val state = payload as H.y_2
                val range = G6.g_2(state.b.f.value as j6.g_2, value)
                H.i_2(state, value, range)
            }
            7 -> {
                // A null text state falls straight through to the payload text.
                val textState = receiver as M.E_2?
                var text: O0.e_2?
                if (textState != null) {
                    val annotators = textState.d
                    // With no annotators the cached text c is reused; otherwise the text is
                    // rebuilt on every call by seeding a builder with a and letting each
                    // annotator, in list order, work on a scope over that builder.
                    if (annotators.isEmpty()) {
                        text = textState.c
                    } else {
                        val builder = O0.c_2()
                        builder.b(textState.a)
                        val scope = M.z_2(builder)
                        val size = annotators.size
                        for (i in 0 until size) {
                            (annotators[i] as (Any?) -> Any?).invoke(scope)
                        }
                        text = builder.d()
                    }
                    // Writing the result back to c lets a later call with an empty annotator list
                    // reuse it; a null result falls back to the payload.
                    textState.c = text
                    if (text != null) {
                        return text
                    }
                }
                text = payload as O0.e_2
                text
            }
            8 -> {
                // Example: a name of settings resolves to the application context's files
                // directory plus datastore/settings.preferences_pb.
                val context = receiver as Context
                val name = (payload as M1.b_2).a
                val fileName = name + ".preferences_pb"
                File(context.applicationContext.filesDir, "datastore/" + fileName)
            }
            9 -> {
                val size = ((payload as U.W_2<*>).value as a1.j_2).a
                val manager = receiver as O.W_2
                val selection = manager.e()
                val offset: Long
                if (selection != null) {
                    val handle = manager.c()
                    // A null handle maps to -1, which, like an absent selection, gives the
                    // constant offset; mapped indices 1 and 2 compute from selection.a and
                    // selection.b, 3 throws, and any other index throws
                    // NoWhenBranchMatchedException.
                    val index = if (handle == null) -1 else O.X_2.`$EnumSwitchMapping$0`[handle.ordinal]
                    offset = when (index) {
                        // NaN in both coordinates
                        -1 -> 9205357640488583168L
                        1 -> O.Y_2.q(manager, size, selection.a)
                        2 -> O.Y_2.q(manager, size, selection.b)
                        3 -> throw IllegalStateException("SelectionContainer does not support cursor")
                        else -> throw NoWhenBranchMatchedException()
                    }
                } else {
                    offset = 9205357640488583168L
                }
                m0.c_2(offset)
            }
            10 -> {
                // Visit every occupied slot of the set
                val set = receiver as w.D
                val elements = set.b
                val metadata = set.a
                // Because lastIndex is size minus 2, the final metadata word is never scanned, and
                // a size below 2 visits nothing.
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) {
                    var i = 0
                    while (true) {
                        var slot = metadata[i]
                        // Words that come out equal to the mask after this bit test are skipped
                        // whole; others are scanned byte by byte from the low end.
                        if ((slot.inv() shl 7 and slot and -9187201950435737472L) != -9187201950435737472L) {
                            // Gives 8 slots before lastIndex, where (i - lastIndex) is negative
                            // and its inverse has a clear sign bit, and 7 at lastIndex, where the
                            // inverse of 0 is -1 and ushr 31 gives 1. Example: size 3 gives
                            // lastIndex 1, so word 0 covers slots 0–7 and word 1 slots 8–14.
                            val count = 8 - ((i - lastIndex).inv() ushr 31)
                            for (j in 0 until count) {
                                // A low byte below 128 marks an occupied slot; its element sits at
                                // index i*8 + j and goes to the payload's w.
                                if ((0xffL and slot) < 128L) {
                                    val element = elements[(i shl 3) + j]
                                    (payload as U.s_2).w(element)
                                }
                                slot = slot shr 8
                            }
                            // Only the last word scans fewer than 8 slots, so this ends the loop
                            // right after it.
                            if (count != 8) {
                                break
                            }
                        }
                        if (i == lastIndex) {
                            break
                        }
                        i++
                    }
                }
                Unit
            }
            11 -> {
                (receiver as d2.p_2).c(payload as d2.m_2)
                Unit
            }
            // Kinds 12–28 each return the default view-model factory of the fragment held by the
            // receiver, using the payload fragment's factory only when that is null; a receiver
            // fragment of another type makes the cast throw.
            12 -> ((receiver as LambdaFactory).fragment as AccountFragment).defaultViewModelProviderFactory
                ?: (payload as AccountFragment).defaultViewModelProviderFactory
            13 -> ((receiver as LambdaFactory).fragment as BindSiteCommonLibraryFragment).defaultViewModelProviderFactory
                ?: (payload as BindSiteCommonLibraryFragment).defaultViewModelProviderFactory
            14 -> ((receiver as LambdaFactory).fragment as BookFragment).defaultViewModelProviderFactory
                ?: (payload as BookFragment).defaultViewModelProviderFactory
            15 -> ((receiver as LambdaFactory).fragment as BookshelfFragment).defaultViewModelProviderFactory
                ?: (payload as BookshelfFragment).defaultViewModelProviderFactory
            16 -> ((receiver as LambdaFactory).fragment as CategoryFragment).defaultViewModelProviderFactory
                ?: (payload as CategoryFragment).defaultViewModelProviderFactory
            17 -> ((receiver as LambdaFactory).fragment as ExhibitionFragment).defaultViewModelProviderFactory
                ?: (payload as ExhibitionFragment).defaultViewModelProviderFactory
            18 -> ((receiver as LambdaFactory).fragment as LibraryFragment).defaultViewModelProviderFactory
                ?: (payload as LibraryFragment).defaultViewModelProviderFactory
            19 -> ((receiver as LambdaFactory).fragment as LocalSignInFragment).defaultViewModelProviderFactory
                ?: (payload as LocalSignInFragment).defaultViewModelProviderFactory
            20 -> ((receiver as LambdaFactory).fragment as NewArrivalFragment).defaultViewModelProviderFactory
                ?: (payload as NewArrivalFragment).defaultViewModelProviderFactory
            21 -> (receiver as NewsBodyArgumentsProvider).fragment.defaultViewModelProviderFactory
                ?: (payload as NewsBodyFragment).defaultViewModelProviderFactory
            22 -> ((receiver as LambdaFactory).fragment as PdfViewerFragment).defaultViewModelProviderFactory
                ?: (payload as PdfViewerFragment).defaultViewModelProviderFactory
            23 -> ((receiver as LambdaFactory).fragment as PopularFragment).defaultViewModelProviderFactory
                ?: (payload as PopularFragment).defaultViewModelProviderFactory
            24 -> ((receiver as ViewModelOwnerProvider).owner as SignInFragment).defaultViewModelProviderFactory
                ?: (payload as SignInFragment).defaultViewModelProviderFactory
            // Kinds 25 and 26 run identical code.
            25 -> (receiver as LibraryFragmentProvider).fragment.defaultViewModelProviderFactory
                ?: (payload as SignInWithLibraryFragment).defaultViewModelProviderFactory
            26 -> (receiver as LibraryFragmentProvider).fragment.defaultViewModelProviderFactory
                ?: (payload as SignInWithLibraryFragment).defaultViewModelProviderFactory
            27 -> ((receiver as ViewModelOwnerProvider).owner as SignUpFragment).defaultViewModelProviderFactory
                ?: (payload as SignUpFragment).defaultViewModelProviderFactory
            28 -> ((receiver as ViewModelOwnerProvider).owner as SiteLoginFragment).defaultViewModelProviderFactory
                ?: (payload as SiteLoginFragment).defaultViewModelProviderFactory
            else -> {
                (receiver as k0.b_2).t.invoke(payload as k0.c_2)
                Unit
            }
        }
    }
}
