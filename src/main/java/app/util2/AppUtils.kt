package app.util2

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.core.content.res.FontResourcesParserCompat
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.provider.FontsContractCompat
import app.sync.ChateauxProfiles
import app.theme.AlertComparator
import app.theme.BlendTheme
import app.theme.SummaryDto
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Locale
import java.util.SortedSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import kotlin.reflect.KProperty0
import tw.zallevia.voler.SignInActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.TclChateauxFunction

abstract class AppUtils {
    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(marker: Int)

    abstract fun createFromFontFiles(
        context: Context,
        files: Array<out FontsContractCompat.FontInfo>,
        style: Int
    ): Typeface?

    abstract fun createFromResourceEntries(
        context: Context,
        families: FontResourcesParserCompat.FontFamilyFilesResourceEntry,
        resources: Resources,
        cookie: Int
    ): Typeface?

    open fun createTypefaceFromCacheFile(context: Context, resources: Resources, cookie: Int, path: String?, style: Int): Typeface? {
        val f = TypefaceCompatUtil.getTempFile(context) ?: return null
        try {
            val success = TypefaceCompatUtil.copyToFile(f, resources, cookie)
            return if (success) {
                Typeface.createFromFile(f.path)
            } else
                null
        } catch (t: RuntimeException) {
            return null
        } finally {
            f.delete()
        }
    }

    open fun findBestFontMatch(fonts: Array<FontsContractCompat.FontInfo>, style: Int): FontsContractCompat.FontInfo? {
        o5.c_2(5)
        val targetWeight = if ((style and 1) == 0) 400 else 700
        val targetItalic = (style and 2) != 0
        var bestFont: FontsContractCompat.FontInfo? = null
        var bestScore = Int.MAX_VALUE

        for (font in fonts) {
            val score =
                (Math.abs(font.weight - targetWeight) * 2) + (if (font.isItalic == targetItalic) 0 else 1)
            if (null == bestFont || bestScore > score) {
                bestFont = font
                bestScore = score
            }
        }
        return bestFont
    }

    companion object {
        @JvmField
        var sessionRevokedMessage: String? = null

        @JvmStatic
        fun guessMimeType(urlOrName: String?): String? {
            var urlOrName = urlOrName
            if (o6.i_2.z0(urlOrName)) return null
            urlOrName = o6.i_2.Q0(urlOrName, '#')
            urlOrName = o6.i_2.Q0(urlOrName, '?')
            urlOrName = o6.i_2.N0(urlOrName, '/', urlOrName)
            val extension = o6.i_2.N0(urlOrName, '.', "")

            if (o6.i_2.z0(extension)) return null

            val lExt = extension.lowercase(Locale.ROOT)
            var type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lExt)
            if (null == type) type = f3.g_2.a[lExt] as String?
            return type
        }

        @JvmStatic
        fun findFirstTypedNode(layoutNode: F0.D): F0.q0_2? {
            val head = layoutNode.y.f as g0.n_2
            var found: g0.n_2? = null
            if ((head.g and 8) != 0) {
                var current: g0.n_2? = head
                outer@ while (current != null) {
                    if ((current.f and 8) != 0) {
                        var node: g0.n_2? = current
                        var stack: W.d_2<g0.n_2>? = null
                        while (node != null) {
                            if (node is F0.q0_2) {
                                if (node.i0()) {
                                    found = node
                                    break@outer
                                }
                            } else if ((node.f and 8) != 0 && node is F0.k) {
                                var branchCount = 0
                                var curNode: g0.n_2? = node.r_2
                                while (null != curNode) {
                                    if ((curNode.f and 8) != 0) {
                                        ++branchCount
                                        if (1 == branchCount) {
                                            node = curNode
                                        } else {
                                            if (null == stack) {
                                                stack = W.d_2(arrayOfNulls<g0.n_2>(16))
                                            }
                                            if (null != node) {
                                                stack.c(node)
                                                node = null
                                            }
                                            stack.c(curNode)
                                        }
                                    }
                                    curNode = curNode.i
                                }
                                if (1 == branchCount) {
                                    continue
                                }
                            }
                            node = a.a_2.d(stack)
                        }
                    }
                    if ((current.g and 8) == 0) break
                    current = current.i
                }
            }
            return found as F0.q0_2?
        }

        @JvmStatic
        fun isSameComparator(comparator: Comparator<*>, collection: Collection<*>): Boolean {
            return when (collection) {
                is SortedSet<*> -> comparator == (collection.comparator() ?: R4.C_2.c)

                is R4.P -> comparator == (collection as R4.z_2).g
                else -> false
            }
        }

        @JvmStatic
        fun extractBits(value: Int, shift: Int): Int {
            return (value shr shift) and 0x1F
        }

        @JvmStatic
        fun isSiteUnrestricted(siteId: String): Boolean {
            return try {
                val application = TaiwanCloudLibraryApplication.instance
                val siteData = application?.database()?.chateauxDao()?.get(siteId)
                val profile = siteData?.let {
                    ChateauxProfiles.parser.prepare()
                    ChateauxProfiles.parse(it.profile)
                }

                val restrict = profile?.specialControl?.disallow
                // 只要包含 exhibition 或 creator 就不解鎖
                !(
                        restrict?.any { it == "exhibition" || it == "creator" } == true
                        )
            } catch (e: Exception) {
                true // 有例外預設放行
            }
        }

        @JvmStatic
        fun newRetainedState(create: Function2<*, *, *>): n6.h_2 = n6.h_2().also {
            it.f = CoroutineFactory.createUnintercepted(
                it,
                it,
                create
            )
        }

        @JvmStatic
        fun rememberLazyItemModifier(
            modifier: g0.o_2,
            session: I.m_2,
            creator: C.b_2,
            config: a1.k,
            cardState: C.X_2,
            isRoot: Boolean,
            composer: U.o_2,
            any: Int
        ): g0.o_2 {
            if (!isRoot) {
                composer.S(-1890658823)
                composer.q(false)
                return modifier
            } else {
                composer.S(-1890632411)
                val changed =
                    ((any and 0x70 xor 0x30) > 32 && composer.f(session)) || (any and 0x30) == 32
                val changed2 =
                    ((any and 0x380 xor 0x180) > 256 && composer.f(creator)) || (any and 0x180) == 256
                val changed4 =
                    ((any and 0x1c00 xor 0xc00) > 2048 && composer.g(false)) || (any and 0xc00) == 2048
                val changed5 =
                    ((any and 0xe000 xor 0x6000) > 16384 && composer.f(config)) || (any and 0x6000) == 16384
                val changed6 =
                    ((any and 0x70000 xor 0x30000) > 131072 && composer.f(cardState)) || (any and 0x30000) == 131072
                val rememberedValue = composer.I()
                var res = rememberedValue
                if (changed or changed2 or changed4 or changed5 or changed6 || rememberedValue === U.k.a) {
                    val lazyItemAction = I.l_2(session, creator, config, cardState)
                    composer.b0(lazyItemAction)
                    res = lazyItemAction
                }

                val m = modifier.d(res as I.l_2)
                composer.q(false)
                return m
            }
        }

        @JvmStatic
        fun getFunctionsForSite(siteId: String): List<Pair<String, Pair<String?, Any?>>> {
            return try {
                val app = TaiwanCloudLibraryApplication.instance
                val text = app?.database()?.chateauxDao()?.get(siteId)
                if (text != null) {
                    ChateauxProfiles.parser.prepare()
                    ChateauxProfiles.parse(text.profile).functions.toChoiceList()
                } else emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }

        @JvmStatic
        fun List<TclChateauxFunction>?.toChoiceList(): ArrayList<Pair<String, Pair<String?, Any?>>> =
            (this ?: emptyList()).mapNotNullTo(ArrayList()) {
                val choiceId = it.choiceId()?.toInt()?.toString()
                if (choiceId != null) choiceId to (it.text to null) else null
            }

        @JvmStatic
        @Throws(IOException::class)
        fun MappedByteBuffer.readSfntTable(): Q1.b_2 {
            val buffer = this.duplicate()

            buffer.order(ByteOrder.BIG_ENDIAN)
            (buffer as Buffer).position(buffer.position() + 4)
            val tableCount: Int = buffer.getShort().toInt() and 0xffff
            if (tableCount > 100) throw IOException("Cannot read metadata.")
            (buffer as Buffer).position(buffer.position() + 6)
            var nameTableOffset = -1L
            // look for the 'meta' table
            for (entry in 0 until tableCount) {
                val tag: Int = buffer.getInt()
                (buffer as Buffer).position(buffer.position() + 4)
                val offset = buffer.getInt().toLong() and 0xffffffffL
                (buffer as Buffer).position(buffer.position() + 4)
                if (1835365473 == tag) {
                    nameTableOffset = offset
                    break
                }
            }
            if (nameTableOffset != -1L) {
                val nameTableLength = (nameTableOffset - buffer.position()).toInt()
                (buffer as Buffer).position(buffer.position() + nameTableLength)
                (buffer as Buffer).position(buffer.position() + 12)

                val numberNameRecords = buffer.getInt().toLong() and 0xffffffffL
                var record = 0
                while (record < numberNameRecords) {
                    val tag: Int = buffer.getInt()
                    val dataOffset: Long = buffer.getInt().toLong() and 0xffffffffL
                    buffer.getInt()
                    if (1164798569 != tag && 1701669481 != tag) {
                        record++
                        continue
                    }
                    (buffer as Buffer).position((dataOffset + nameTableOffset).toInt())
                    val bb = Q1.b_2()
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    val rootOffset = buffer.position() + buffer.getInt(buffer.position())
                    bb.g = buffer
                    bb.c = rootOffset
                    bb.e = rootOffset - buffer.getInt(rootOffset)
                    bb.f = (bb.g as ByteBuffer).getShort(bb.e).toInt()
                    return bb
                }
            }
            throw IOException("Cannot read metadata.")
        }

        @JvmStatic
        fun fillNulls(arr: Array<Any?>, start: Int, partitionLimit: Int) {
            for (j in start until partitionLimit) {
                arr[j] = null
            }
        }

        @JvmStatic
        fun handleSessionRevoked(siteId: String) {
            val app = TaiwanCloudLibraryApplication.instance ?: return
            val text = app.database().chateauxDao().get(siteId)
            val profile = text?.profile

            val session = if (profile != null) {
                try {
                    ChateauxProfiles.parser.prepare()
                    ChateauxProfiles.parse(profile).session
                } catch (e: Exception) {
                    null
                }
            } else null

            Log.d(
                "SessionRevokedNotice",
                "session revoked: siteId=$siteId，登出"
            )

            val sessionMap = session as? Map<*, *>
            val msgAny = sessionMap?.get("revokedMessage") as? String
            val revokedMessage = o6.i_2.T0(msgAny ?: "").toString()
            AppUtils.sessionRevokedMessage = if (revokedMessage.length == 0)
                "圖書館帳號系統已更新，請重新登入"
            else
                revokedMessage

            // 登出與跳回登入頁
            app.accountManager().signOut()

            val intent = Intent(app, SignInActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            app.startActivity(intent)
        }

        @JvmStatic
        fun throwIllegalArgument(message: String?) {
            throw IllegalArgumentException(message)
        }

        @JvmStatic
        fun throwIllegalStateError(message: String?) {
            throw IllegalStateException(message)
        }

        @JvmStatic
        fun throwIllegalStateCheck(message: String?) {
            throw IllegalStateException(message)
        }

        @JvmStatic
        fun packIntsToLong(high: Int, low: Int): Long =
            (high.toLong() shl 32) or (low.toLong() and 0xFFFFFFFFL)

        @JvmStatic
        fun hashLongPair(value: Long): Long {
            return app.util4.L_2.s((value shr 32).toInt(), (value and 0xFFFFFFFFL).toInt())
        }

        @JvmStatic
        fun stackTraceToString(e: Throwable): String {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            pw.flush()
            return sw.toString()
        }

        @JvmStatic
        fun image(
            painter: s0.b_2,
            contentDescription: String?,
            modifier: g0.o_2?,
            alignment: g0.c_2?,
            contentScale: D0.i_2?,
            alpha: Float,
            colorFilter: n0.n_2?,
            composer: U.o_2,
            changed: Int,
            defaults: Int
        ) {
            composer.T(1142754848)
            var dirty = (if (composer.h(painter)) 4 else 2) or changed
            val modifierDefault = defaults and 4
            var currentModifier = modifier
            if (modifierDefault != 0) {
                dirty = dirty or 0x180
            } else if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.f(modifier)) 256 else 128)
            }
            val alignmentDefault = defaults and 8
            var currentAlignment = alignment
            dirty = if (alignmentDefault != 0) {
                dirty or 0xc00
            } else {
                dirty or (if (composer.f(alignment)) 2048 else 1024)
            }
            val contentScaleDefault = defaults and 0x10
            var currentContentScale = contentScale
            if (contentScaleDefault != 0) {
                dirty = dirty or 0x6000
            } else if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (composer.f(contentScale)) 16384 else 8192)
            }
            val alphaDefault = defaults and 0x20
            var currentAlpha = alpha
            dirty = if (alphaDefault != 0) {
                dirty or 0x30000
            } else {
                dirty or (if (composer.c(alpha)) 131072 else 65536)
            }
            if ((changed and 0x180000) == 0) {
                dirty = dirty or (if (composer.f(colorFilter)) 1048576 else 524288)
            }
            if ((dirty and 0x92493) == 599186 && composer.z()) {
                composer.N()
            } else {
                var semanticsModifier: g0.o_2 = g0.l_2.b
                if (modifierDefault != 0) {
                    currentModifier = g0.l_2.b
                }
                if (alignmentDefault != 0) {
                    currentAlignment = g0.b_2.h
                }
                if (contentScaleDefault != 0) {
                    currentContentScale = D0.h_2.a
                }
                if (alphaDefault != 0) {
                    currentAlpha = 1.0f
                }
                if (contentDescription != null) {
                    composer.S(1040258775)
                    var semanticsBlock = composer.I()
                    if (semanticsBlock === U.k.a) {
                        semanticsBlock = A.j0_2(contentDescription, 0)
                        composer.b0(semanticsBlock)
                    }
                    semanticsModifier = M0.j_2.a(semanticsModifier, semanticsBlock as Function1<Any?, Any?>)
                    composer.q(false)
                } else {
                    composer.S(1040398089)
                    composer.q(false)
                }
                val paintModifier = androidx.compose.ui.draw.a_2.d(
                    J6.d_2.l(currentModifier!!.d(semanticsModifier)),
                    painter,
                    currentAlignment,
                    currentContentScale,
                    currentAlpha,
                    colorFilter,
                    2
                )
                val measurePolicy = A.h0_2.a
                val compositeKeyHash = composer.P_2
                val materialized = g0.a_2.c(composer, paintModifier)
                val localMap = composer.m()
                val factory = F0.g_2.b
                composer.V()
                if (composer.O) {
                    composer.l(factory)
                } else {
                    composer.e0()
                }
                U.d_2.P(composer, F0.g_2.f, measurePolicy)
                U.d_2.P(composer, F0.g_2.e, localMap)
                U.d_2.P(composer, F0.g_2.d, materialized)
                val setCompositeKeyHash = F0.g_2.g
                if (composer.O || composer.I() != compositeKeyHash) {
                    kotlin.reflect.jvm.internal.impl.types.a_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                }
                composer.q(true)
            }
            val scope = composer.s()
            if (scope != null) {
                scope.d = A.i0_2(
                    painter,
                    contentDescription,
                    currentModifier,
                    currentAlignment,
                    currentContentScale,
                    currentAlpha,
                    colorFilter,
                    changed,
                    defaults
                )
            }
        }

        @JvmStatic
        fun lazyList(
            changed: Int,
            changed1: Int,
            flingBehavior: C.p_2,
            verticalArrangement: F.f_2,
            contentPadding: F.Y_2,
            state: G.A_2,
            composer: U.o_2,
            content: Function1<*, *>,
            horizontalAlignment: g0.e_2,
            modifier: g0.o_2,
            userScrollEnabled: Boolean
        ) {
            composer.T(620764179)
            var dirty = if ((changed and 6) == 0) {
                (if (composer.f(modifier)) 4 else 2) or changed
            } else {
                changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.f(state)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.f(contentPadding)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.g(false)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (composer.g(true)) 16384 else 8192)
            }
            if ((changed and 0x30000) == 0) {
                dirty = dirty or (if (composer.f(flingBehavior)) 131072 else 65536)
            }
            var dirty2 = (if ((changed and 0x180000) == 0) {
                dirty or (if (composer.g(userScrollEnabled)) 1048576 else 524288)
            } else {
                dirty
            }) or 0xc00000
            if ((changed and 0x6000000) == 0) {
                dirty2 = dirty2 or (if (composer.f(horizontalAlignment)) 67108864 else 33554432)
            }
            if ((changed and 0x30000000) == 0) {
                dirty2 = dirty2 or (if (composer.f(verticalArrangement)) 536870912 else 268435456)
            }
            val dirty3Base = changed1 or 0x36
            val dirty3 = if ((changed1 and 0x180) == 0) {
                dirty3Base or (if (composer.h(content)) 256 else 128)
            } else {
                dirty3Base
            }
            if ((dirty2 and 0x12492493) == 306783378 && (dirty3 and 0x93) == 146 && composer.z()) {
                composer.N()
            } else {
                val stateBits = (dirty2 shr 3) and 0xe
                val providerBits = ((dirty3 shr 3) and 0x70) or stateBits
                val latestContent = U.d_2.L(content, composer)
                val providerChanged =
                    ((providerBits and 0xe xor 6) > 4 && composer.f(state)) || (providerBits and 6) == 4
                var itemProvider = composer.I()
                val empty = U.k.a
                if (providerChanged || itemProvider === empty) {
                    val itemScope = G.c_2()
                    itemScope.a = U.d_2.G(Int.MAX_VALUE)
                    itemScope.b = U.d_2.G(Int.MAX_VALUE)
                    val intervalContent = G.l_2(latestContent, 0)
                    val policy = U.P.g
                    U.F0_2.a
                    val stateClass = U.O0_2::class.java
                    val intervalContentState = U.B_2(intervalContent, policy)
                    val itemProviderLambda = A.q_2(intervalContentState, state, itemScope, 6)
                    val itemProviderState = U.B_2(itemProviderLambda, policy)
                    itemProvider = G.k(0, 0, stateClass, itemProviderState, "value", "getValue()Ljava/lang/Object;")
                    composer.b0(itemProvider)
                }
                val itemProviderProperty = itemProvider as KProperty0<*>
                val semanticsBits = ((dirty2 shr 9) and 0x70) or stateBits
                val semanticStateChanged =
                    ((semanticsBits and 0xe xor 6) > 4 && composer.f(state)) || (semanticsBits and 6) == 4
                val orientationChanged =
                    ((semanticsBits and 0x70 xor 0x30) > 32 && composer.g(true)) || (semanticsBits and 0x30) == 32
                var semanticState = composer.I()
                if (orientationChanged or semanticStateChanged || semanticState === empty) {
                    semanticState = G.d_2(state)
                    composer.b0(semanticState)
                }
                val lazySemanticState = semanticState as I.I_2
                var scopeHolder = composer.I()
                if (scopeHolder === empty) {
                    val compositionScope = U.d_2.x(composer)
                    val canceller = U.v_2(compositionScope)
                    composer.b0(canceller)
                    scopeHolder = canceller
                }
                val coroutineScope = (scopeHolder as U.v_2).c
                val graphicsContext = composer.k(G0.r0_2.e) as n0.A_2
                val stickyHeadersEnabled = !(composer.k(G0.r0_2.t) as Boolean)
                val alignmentBits = dirty2 and 0x1c00
                val shifted = dirty2 shr 6
                val contentShifted = dirty3 shl 21
                val policyBits = (dirty2 and 0xfff0) or (shifted and 0x70000) or (shifted and 0x380000) or
                        (contentShifted and 0x1c00000) or (contentShifted and 0xe000000) or (dirty2 and 0x70000000)
                val stateChanged =
                    ((policyBits and 0x70 xor 0x30) > 32 && composer.f(state)) || (policyBits and 0x30) == 32
                val paddingChanged =
                    ((policyBits and 0x380 xor 0x180) > 256 && composer.f(contentPadding)) || (policyBits and 0x180) == 256
                val anyChanged = paddingChanged or stateChanged or
                        (((policyBits and 0x1c00 xor 0xc00) > 2048 && composer.g(false)) || (policyBits and 0xc00) == 2048) or
                        (((policyBits and 0xe000 xor 0x6000) > 16384 && composer.g(true)) || (policyBits and 0x6000) == 16384) or
                        (((policyBits and 0x380000 xor 0x180000) > 1048576 && composer.f(horizontalAlignment)) ||
                                (policyBits and 0x180000) == 1048576) or
                        ((policyBits and 0x1c00000 xor 0xc00000) > 8388608 && composer.f(null))
                val policyChanged = ((policyBits and 0xe000000 xor 0x6000000) > 67108864 && composer.f(null)) or anyChanged or
                        (((policyBits and 0x70000000 xor 0x30000000) > 536870912 && composer.f(verticalArrangement)) ||
                                (policyBits and 0x30000000) == 536870912) or
                        composer.f(graphicsContext) or composer.g(stickyHeadersEnabled)
                var measurePolicy = composer.I()
                if (policyChanged || measurePolicy === empty) {
                    measurePolicy = G.o_2(
                        state,
                        contentPadding,
                        itemProviderProperty,
                        verticalArrangement,
                        stickyHeadersEnabled,
                        coroutineScope,
                        graphicsContext,
                        horizontalAlignment
                    )
                    composer.b0(measurePolicy)
                }
                val policy = measurePolicy as Function2<*, *, *>
                val orientation = C.X_2.Vertical
                val semanticsModifier = androidx.compose.foundation.lazy.layout.c_2.a(
                    modifier.d(state.k).d(state.l),
                    itemProviderProperty,
                    lazySemanticState,
                    orientation,
                    userScrollEnabled
                )
                val beyondBoundsBits = ((dirty2 shr 18) and 0x70) or stateBits
                val beyondBoundsChanged =
                    (((beyondBoundsBits and 0xe xor 6) > 4 && composer.f(state)) || (beyondBoundsBits and 6) == 4) or
                            ((beyondBoundsBits and 0x70 xor 0x30) > 32 && composer.d(0))
                var beyondBoundsState = composer.I()
                if (beyondBoundsChanged || beyondBoundsState === empty) {
                    beyondBoundsState = G.e_2(state)
                    composer.b0(beyondBoundsState)
                }
                val layoutDirection = composer.k(G0.r0_2.l) as a1.k
                f6.a_2.j(
                    itemProviderProperty,
                    a.a_2.N(
                        rememberLazyItemModifier(
                            semanticsModifier,
                            beyondBoundsState as G.e_2,
                            state.n,
                            layoutDirection,
                            orientation,
                            userScrollEnabled,
                            composer,
                            0x200 or alignmentBits or (dirty2 and 0x380000)
                        ).d(state.m.i),
                        state,
                        orientation,
                        userScrollEnabled,
                        flingBehavior,
                        state.f,
                        composer
                    ),
                    state.o,
                    policy,
                    composer,
                    0
                )
            }
            val scope = composer.s()
            if (scope != null) {
                scope.d = G.b_2(
                    modifier,
                    state,
                    contentPadding,
                    flingBehavior,
                    userScrollEnabled,
                    horizontalAlignment,
                    verticalArrangement,
                    content,
                    changed,
                    changed1
                )
            }
        }

        @JvmStatic
        fun createSelectableNode(layoutNode: F0.D, create: Boolean): M0.l_2 {
            val head = layoutNode.y.f as g0.n_2
            var found: g0.n_2? = null
            if ((head.g and 8) != 0) {
                var current: g0.n_2? = head
                outer@ while (current != null) {
                    if ((current.f and 8) != 0) {
                        var node: g0.n_2? = current
                        var it: W.d_2<g0.n_2>? = null
                        while (node != null) {
                            if (node is F0.q0_2) {
                                found = node
                                break@outer
                            }
                            if ((node.f and 8) != 0 && node is F0.k) {
                                var branchCount = 0
                                var i: g0.n_2? = node.r_2

                                while (null != i) {
                                    if ((i.f and 8) != 0) {
                                        ++branchCount
                                        if (1 == branchCount) {
                                            node = i
                                        } else {
                                            if (null == it) {
                                                it = W.d_2(arrayOfNulls<g0.n_2>(16))
                                            }

                                            if (null != node) {
                                                it.c(node)
                                                node = null
                                            }

                                            it.c(i)
                                        }
                                    }
                                    i = i.i
                                }
                                if (1 == branchCount) {
                                    continue
                                }
                            }
                            node = a.a_2.d(it)
                        }
                    }
                    if ((current.g and 8) == 0) break
                    current = current.i
                }
            }
            val semanticsModifierNode = found!!.c
            val config = layoutNode.p()!!
            return M0.l_2(semanticsModifierNode, create, layoutNode, config)
        }

        /**
         * 移除陣列中指定索引的元素
         * @param removeIndex 要移除的元素索引
         * @param array 原始陣列
         * @return 移除指定索引元素後的新陣列
         */
        @JvmStatic
        fun removeElementAt(removeIndex: Int, array: Array<Any?>): Array<Any?> {
            // 創建新陣列，長度減少1
            val newArray = arrayOfNulls<Any>(array.size - 1)

            // 複製移除點之前的元素
            System.arraycopy(array, 0, newArray, 0, removeIndex)

            // 複製移除點之後的元素（從下一個元素開始）
            System.arraycopy(
                array,
                removeIndex + 1,
                newArray,
                removeIndex,
                array.size - removeIndex - 1
            )

            return newArray
        }

        @JvmStatic
        fun insertTwoElements(
            e: Any?,
            v: Any?,
            arr: Array<Any?>,
            index: Int
        ): Array<Any?> {
            val newArr = arrayOfNulls<Any>(arr.size + 2)
            System.arraycopy(arr, 0, newArr, 0, index)
            System.arraycopy(arr, index, newArr, index + 2, arr.size - index)
            newArr[index] = e
            newArr[index + 1] = v
            return newArr
        }

        /**
         * 移除陣列中指定索引的兩個元素
         * @param removeIndex 要移除的起始索引
         * @param array 原始陣列
         * @return 移除指定索引元素後的新陣列
         */
        @JvmStatic
        fun removeTwoElements(removeIndex: Int, array: Array<Any?>): Array<Any?> {
            // 創建新陣列，長度減少2
            val newArray = arrayOfNulls<Any>(array.size - 2)

            // 複製移除點之前的元素
            System.arraycopy(array, 0, newArray, 0, removeIndex)

            // 複製移除點之後的元素（跳過要移除的兩個元素）
            System.arraycopy(
                array,
                removeIndex + 2,
                newArray,
                removeIndex,
                array.size - removeIndex - 2
            )

            return newArray
        }

        @JvmStatic
        fun isTailNodeMarked(head: F0.b_2): Boolean {
            val tailNode = a.a_2.J(head).y.e as F0.r0_2
            return tailNode.q
        }

        @JvmStatic
        fun nextUncheckedUntil(node: F0.j_2, mask: Int): g0.n_2? {
            var next = (node as g0.n_2).c.i
            if (next != null && (next.g and mask) != 0) {
                while (next != null) {
                    val kindSet = next.f
                    // a layout node ends the search
                    if ((kindSet and 2) != 0) {
                        return null
                    }
                    if ((kindSet and mask) != 0) {
                        return next
                    }
                    next = next.i
                }
                return null
            }
            return null
        }

        /**
         * 判斷陣列指定範圍內的元素是否與 list 相同。
         *
         * @param arr       儲存資料的陣列
         * @param start     從哪個 index 開始比較（含）
         * @param size      比較多少個元素
         * @param list      另一個集合資料
         * @return 是否資料集合內容相同
         */
        @JvmStatic
        fun arrayMatchesList(
            arr: Array<Any?>,
            start: Int,
            size: Int,
            list: List<*>
        ): Boolean {
            if (size != list.size) return false
            for (i in 0 until size) {
                if (arr[start + i] != list[i]) {
                    return false
                }
            }
            return true
        }

        /**
         * 將指定範圍內的 array 元素轉為格式化字串
         *
         * @param arr 陣列
         * @param start 起始索引（含）
         * @param size 從 start 開始處理幾個元素
         * @param thisCollection 用來標示 this 的實體
         * @return 格式化後的集合字串
         */
        @JvmStatic
        fun collectionToString(
            arr: Array<Any?>,
            start: Int,
            size: Int,
            thisCollection: P5.h_2
        ): String {
            val sb = StringBuilder(2 + size * 3)
            sb.append("[")
            for (i in 0 until size) {
                if (i > 0) sb.append(", ")
                val element = arr[start + i]
                if (element === thisCollection) {
                    sb.append("(this Collection)")
                } else {
                    sb.append(element)
                }
            }
            sb.append("]")
            return sb.toString()
        }

        @JvmStatic
        fun addSuppressedCompat(e: Throwable, exception: Throwable) {
            if (e !== exception) {
                val sdkVersion = Y5.a_2.a
                if (sdkVersion != null && sdkVersion < 19) {
                    val addSuppressedMethod = X5.a_2.a
                    if (addSuppressedMethod != null) {
                        addSuppressedMethod.invoke(e, exception)
                        return
                    }
                } else {
                    e.addSuppressed(exception)
                }
            }
        }

        /**
         * 比對兩個字串，除了完全相等外，允許將 current 的最外層括號去除後再比對。
         * 支援多層括號的情況，但最外層必須是成對括號。
         *
         * @param current 被比較的字串（可能包含最外層括號）
         * @param value   要比對的字串
         * @return 是否符合
         */
        @JvmStatic
        fun matchesParenthesizedValue(current: String, value: String?): Boolean {
            if (current == value) return true
            if (current.isEmpty()) return false

            // 取出最外層括號中間的文字，並檢查是否為平衡字串
            var depth = 0
            var index = 0
            var isValid = false

            while (index < current.length) {
                val char = current[index]

                // 必須以 '(' 開頭
                if (index == 0 && char != '(') return false

                when (char) {
                    '(' -> depth++
                    ')' -> {
                        depth--
                        // 如果 depth == 0 卻不是最後一個字，表示不是單一最外層括號
                        if (depth == 0 && index != current.length - 1) {
                            return false
                        }
                    }
                }

                index++
            }

            // 最後 depth 應該歸零
            isValid = depth == 0
            if (!isValid) return false

            // 檢查去除最外層括號後是否符合 value
            val inner = o6.i_2.T0(current.substring(1, current.length - 1)).toString()
            return inner == value
        }

        @JvmStatic
        suspend fun androidx.room.x_2.runSuspendTransaction(tag: String?) {
            this.c(tag, P2.c_2(16))
        }

        @JvmStatic
        fun findViewInChildren(v: View?, id: Int): View? {
            if (v is ViewGroup) {
                val childCount = v.childCount
                for (index in 0 until childCount) {
                    val view = v.getChildAt(index).findViewById<View?>(id)
                    if (view != null) {
                        return view
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun formatJsonList(collection: Collection<*>): String {
            return if (collection.isNotEmpty()) {
                o6.k.b0(collection.joinToString(separator = ",\n", prefix = "\n", postfix = "\n")) + "},"
            } else " }"
        }

        @JvmStatic
        fun BlendTheme.toSummaryDto(): SummaryDto {
            return SummaryDto(
                voucher, product.name, shipping.name, profile, ownerMeta,
                sourceSite, alerts.sortedWith(AlertComparator()).map { alert -> alert.name }
            )
        }

        @JvmStatic
        val Annotation.annotationKClass: KClass<out Annotation>
            get() {
                return annotationType().kotlinClass as KClass<out Annotation>
            }

        @JvmStatic
        val KClass<*>.javaObjectType: Class<*>
            get() {
                val jClass = (this as ClassBasedDeclarationContainer).jClass
                return if (!jClass.isPrimitive) jClass
                else when (jClass.name) {
                    "boolean" -> java.lang.Boolean::class.java
                    "char" -> java.lang.Character::class.java
                    "byte" -> java.lang.Byte::class.java
                    "short" -> java.lang.Short::class.java
                    "int" -> java.lang.Integer::class.java
                    "float" -> java.lang.Float::class.java
                    "long" -> java.lang.Long::class.java
                    "double" -> java.lang.Double::class.java
                    "void" -> java.lang.Void::class.java
                    else -> jClass
                }
            }

        @JvmStatic
        val KClass<*>.java: Class<*>
            get() {
                return (this as ClassBasedDeclarationContainer).jClass
            }

        @JvmStatic
        val KClass<*>.javaPrimitiveType: Class<*>?
            get() {
                val jClass: Class<*> = (this as ClassBasedDeclarationContainer).jClass
                if (jClass.isPrimitive) {
                    return jClass
                } else {
                    return when (jClass.name) {
                        "java.lang.Boolean" -> Boolean::class.javaPrimitiveType
                        "java.lang.Character" -> Char::class.javaPrimitiveType
                        "java.lang.Byte" -> Byte::class.javaPrimitiveType
                        "java.lang.Short" -> Short::class.javaPrimitiveType
                        "java.lang.Integer" -> Int::class.javaPrimitiveType
                        "java.lang.Float" -> Float::class.javaPrimitiveType
                        "java.lang.Long" -> Long::class.javaPrimitiveType
                        "java.lang.Double" -> Double::class.javaPrimitiveType
                        "java.lang.Void" -> Void.TYPE
                        else -> null
                    }
                }
            }

        @JvmStatic
        val Class<*>.kotlinClass: KClass<*>
            get() {
                return Reflection.getOrCreateKotlinClass(this)
            }
    }
}
