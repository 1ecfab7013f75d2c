/*
 * Gathers shared helpers: an abstract base whose subclasses build Typefaces from font files or
 * resource entries, with an open routine that copies a font resource to a temp file and an open
 * style-based best-match picker, plus a companion of static utilities. The site helpers read a
 * site's stored profile text through the application's chateaux DAO, call
 * ChateauxProfiles.lock.warmUp() before each parseProfile, and read restrictions, functions or
 * session data from the result. handleSessionRevoked stores a message in the shared
 * sessionRevokedMessage field before signing out and restarting SignInActivity. The other members
 * cover MIME guessing, copy-on-change array edits, sfnt metadata lookup and KClass/Class
 * conversion.
 */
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
import androidx.emoji2.text.flatbuffer.MetadataList
import app.sync.ChateauxProfiles
import java.io.IOException
import java.lang.Boolean as JavaBoolean
import java.lang.Character as JavaCharacter
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Integer as JavaInteger
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import java.lang.Void as JavaVoid
import java.lang.annotation.Annotation as JavaAnnotation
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
import tw.zallevia.voler.SignInActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.TclChateauxFunction

/**
 * Subclasses must supply the two abstract factories; createTypefaceFromCacheFile and
 * findBestFontMatch are open defaults that they may use or replace.
 */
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
        // Returns null when no temp file can be obtained, before any copy is attempted; path and
        // style are not read by this implementation.
        val f = TypefaceCompatUtil.getTempFile(context) ?: return null
        try {
            // copyToFile reports failure through its Boolean result, so a false result yields null
            // rather than an exception.
            val success = TypefaceCompatUtil.copyToFile(f, resources, cookie)
            return if (success) {
                Typeface.createFromFile(f.path)
            } else
                null
        } catch (t: RuntimeException) {
            // Only RuntimeException is swallowed, such as one thrown by Typeface.createFromFile on
            // an unreadable font; other throwables propagate once the finally block has run.
            return null
        } finally {
            // delete runs after createFromFile has returned, on the success, failure and exception
            // paths alike, so no temp file is left behind by this method.
            f.delete()
        }
    }

    /**
     * Scores each font as its weight distance doubled plus one for an italic mismatch, and keeps
     * the lowest score. Bit 0 of style picks weight 700 over 400, and bit 1 asks for italic.
     * Example: style 3 wants 700 italic; a 600 italic font scores 200 and a 700 upright font
     * scores 1, so the upright 700 wins. Ties keep the earlier font because only a strictly lower
     * score replaces it, and an empty array returns null.
     */
    open fun findBestFontMatch(fonts: Array<FontsContractCompat.FontInfo>, style: Int): FontsContractCompat.FontInfo? {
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
        /**
         * Written by handleSessionRevoked just before sign-out; it stays null until the first
         * revocation sets it.
         */
        @JvmField
        var sessionRevokedMessage: String? = null

        /**
         * Strips the fragment, then the query, then everything up to the last slash, so
         * "a/b.PDF?x=1#y" reduces to "b.PDF" with extension "pdf". The platform MimeTypeMap is
         * asked first, and Coil's table only when the platform has no entry. Null comes back for
         * blank input, for names without a dot, for names ending in a dot, and when neither table
         * knows the extension.
         */
        @JvmStatic
        @OptIn(coil3.annotation.InternalCoilApi::class)
        fun guessMimeType(urlOrName: String?): String? {
            var urlOrName = urlOrName
            if (urlOrName.isNullOrBlank()) return null
            urlOrName = urlOrName.substringBefore('#')
            urlOrName = urlOrName.substringBefore('?')
            // The default argument keeps the whole string when it contains no slash.
            urlOrName = urlOrName.substringAfterLast('/', urlOrName)
            val extension = urlOrName.substringAfterLast('.', "")

            if (extension.isBlank()) return null

            // Locale.ROOT keeps the lowercasing independent of the device locale, so the lookup
            // key is the same on every device.
            val lExt = extension.lowercase(Locale.ROOT)
            var type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lExt)
            if (null == type) type = coil3.util.MimeTypeMap.getMimeTypeFromExtension(lExt)
            return type
        }

        /**
         * Only a SortedSet can match. A null comparator from the set is treated as natural order,
         * so passing naturalOrder() matches a naturally ordered set. The comparison uses equals,
         * so it depends on how the comparator defines equality.
         */
        @JvmStatic
        fun isSameComparator(comparator: Comparator<*>, collection: Collection<*>): Boolean {
            return when (collection) {
                is SortedSet<*> -> comparator == (collection.comparator() ?: naturalOrder<Comparable<Any>>())
                else -> false
            }
        }

        /**
         * Keeps the five bits starting at shift, so the result lies in 0..31; for example, value
         * 224 (binary 11100000) with shift 5 gives 7.
         */
        @JvmStatic
        fun extractBits(value: Int, shift: Int): Int {
            return (value shr shift) and 0x1F
        }

        /**
         * Returns false only when the parsed profile's specialControl.disallow list holds
         * "exhibition" or "creator". A missing application, site row, profile or disallow list
         * yields true, and any exception during lookup or parsing is also treated as unrestricted.
         */
        @JvmStatic
        fun isSiteUnrestricted(siteId: String): Boolean {
            return try {
                val application = TaiwanCloudLibraryApplication.instance
                val siteData = application?.chateauxDatabase?.chateauxDao()?.get(siteId)
                val profile = siteData?.profile?.let {
                    // warmUp precedes every parseProfile call, the same order that
                    // getFunctionsForSite and handleSessionRevoked keep.
                    ChateauxProfiles.lock.warmUp()
                    ChateauxProfiles.parseProfile(it)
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

        /**
         * Returns the profile's functions as choice pairs. The list is empty when the application
         * or stored profile is missing or when any step throws.
         */
        @JvmStatic
        fun getFunctionsForSite(siteId: String): List<Pair<String, Pair<String, String?>>> {
            return try {
                val app = TaiwanCloudLibraryApplication.instance
                val text = app?.chateauxDatabase?.chateauxDao()?.get(siteId)?.profile
                if (text != null) {
                    ChateauxProfiles.lock.warmUp()
                    ChateauxProfiles.parseProfile(text).functions.toChoiceList()
                } else emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }

        @JvmStatic
        fun List<TclChateauxFunction>?.toChoiceList(): ArrayList<Pair<String, Pair<String, String?>>> =
            (this ?: emptyList()).mapNotNullTo(ArrayList()) {
                // The id passes through toInt() and back to a string, so the key is always an
                // integer string.
                val choiceId = it.choiceId()?.toInt()?.toString()
                if (choiceId != null) choiceId to (it.text to null) else null
            }

        @JvmStatic
        @Throws(IOException::class)
        fun MappedByteBuffer.readSfntTable(): MetadataList {
            // Works on a duplicate so that this buffer's own position and byte order stay
            // untouched. The method skips the 4-byte version, reads the table count, skips the
            // rest of the 12-byte header, then scans 16-byte table records (tag, skipped 4 bytes,
            // offset, skipped 4 bytes) for the tag below. Inside that table it skips 12 bytes,
            // reads a record count and walks 12-byte records. On a matching tag it jumps to the
            // data and hands a flatbuffer root to MetadataList. Any miss ends in IOException.
            val buffer = this.duplicate()

            // sfnt fields are big-endian; the order switches to little-endian only once the
            // flatbuffer payload is reached.
            buffer.order(ByteOrder.BIG_ENDIAN)
            (buffer as Buffer).position(buffer.position() + 4)
            // getShort is signed, so the mask reads the count as unsigned 0..65535 before the cap
            // of 100 is applied.
            val tableCount: Int = buffer.getShort().toInt() and 0xffff
            if (tableCount > 100) throw IOException("Cannot read metadata.")
            (buffer as Buffer).position(buffer.position() + 6)
            var nameTableOffset = -1L
            // look for the 'meta' table
            for (entry in 0 until tableCount) {
                val tag: Int = buffer.getInt()
                (buffer as Buffer).position(buffer.position() + 4)
                // Masking into a Long keeps offsets above Int.MAX_VALUE positive.
                val offset = buffer.getInt().toLong() and 0xffffffffL
                (buffer as Buffer).position(buffer.position() + 4)
                if (1835365473 == tag) {
                    nameTableOffset = offset
                    break
                }
            }
            if (nameTableOffset != -1L) {
                // The table offset is absolute, so adding its distance from the current position
                // moves the buffer exactly to the table start.
                val nameTableLength = (nameTableOffset - buffer.position()).toInt()
                (buffer as Buffer).position(buffer.position() + nameTableLength)
                (buffer as Buffer).position(buffer.position() + 12)

                val numberNameRecords = buffer.getInt().toLong() and 0xffffffffL
                var record = 0
                while (record < numberNameRecords) {
                    val tag: Int = buffer.getInt()
                    val dataOffset: Long = buffer.getInt().toLong() and 0xffffffffL
                    buffer.getInt()
                    // Records with neither of the two accepted tags are skipped after their three
                    // ints are consumed; only the first match is returned.
                    if (1164798569 != tag && 1701669481 != tag) {
                        record++
                        continue
                    }
                    (buffer as Buffer).position((dataOffset + nameTableOffset).toInt())
                    val bb = MetadataList()
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    // The absolute getInt reads the root offset without moving the position, and
                    // adding it to the current position locates the root table.
                    val rootOffset = buffer.position() + buffer.getInt(buffer.position())
                    bb.__assign(rootOffset, buffer)
                    return bb
                }
            }
            throw IOException("Cannot read metadata.")
        }

        /**
         * Clears slots from start (inclusive) to partitionLimit (exclusive); nothing happens when
         * start >= partitionLimit.
         */
        @JvmStatic
        fun fillNulls(arr: Array<Any?>, start: Int, partitionLimit: Int) {
            for (j in start until partitionLimit) {
                arr[j] = null
            }
        }

        @JvmStatic
        fun handleSessionRevoked(siteId: String) {
            // Returns silently when no application instance exists. A failed profile parse below
            // only loses the custom message; sign-out and navigation still run.
            val app = TaiwanCloudLibraryApplication.instance ?: return
            val text = app.chateauxDatabase.chateauxDao().get(siteId)
            val profile = text?.profile

            val session = if (profile != null) {
                try {
                    ChateauxProfiles.lock.warmUp()
                    ChateauxProfiles.parseProfile(profile).session
                } catch (e: Exception) {
                    null
                }
            } else null

            Log.d(
                "SessionRevokedNotice",
                "session revoked: siteId=$siteId，登出"
            )

            // session is used only if it is a Map; any other type, or a non-string revokedMessage,
            // falls back to the default text.
            val sessionMap = session as? Map<*, *>
            val msgAny = sessionMap?.get("revokedMessage") as? String
            val revokedMessage = (msgAny ?: "").trim()
            // Trimming first means a whitespace-only message also falls back to the default, so
            // the field is never empty after this call.
            AppUtils.sessionRevokedMessage = if (revokedMessage.length == 0)
                "圖書館帳號系統已更新，請重新登入"
            else
                revokedMessage

            // 登出與跳回登入頁
            app.accountState.signOut()

            // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
            // removes the existing activities, so pressing back cannot return to signed-in
            // screens.
            val intent = Intent(app, SignInActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            app.startActivity(intent)
        }

        /**
         * This helper and the two below always throw and never return normally; the two
         * IllegalStateException variants behave identically.
         */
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

        /**
         * low is masked so its sign bit cannot fill the upper word; for example, high 1 with low
         * -1 gives 0x1FFFFFFFF instead of -1.
         */
        @JvmStatic
        fun packIntsToLong(high: Int, low: Int): Long =
            (high.toLong() shl 32) or (low.toLong() and 0xFFFFFFFFL)

        @JvmStatic
        fun stackTraceToString(e: Throwable): String {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            // Flushing before reading the StringWriter makes sure any text the PrintWriter still
            // holds is included in the result.
            pw.flush()
            return sw.toString()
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

            // For [a, b, c] and removeIndex 1, the two copies give [a] and then [c], returning [a,
            // c]; removeIndex must be within 0 until array.size.
            return newArray
        }

        /**
         * Inserts e and v into adjacent slots at index and shifts the tail right by two; for
         * example, [a, b] at index 1 gives [a, e, v, b]. index may equal arr.size, which appends
         * the pair.
         */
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

            // This reverses insertTwoElements at the same index: [a, e, v, b] with removeIndex 1
            // gives back [a, b].
            return newArray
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
            // Sizes are compared first, so a list of a different length fails without touching the
            // array; elements compare with equals, and null matches null.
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
            thisCollection: Collection<*>
        ): String {
            // The capacity is only a starting estimate of about three characters per element; the
            // builder grows as needed.
            val sb = StringBuilder(2 + size * 3)
            sb.append("[")
            for (i in 0 until size) {
                if (i > 0) sb.append(", ")
                val element = arr[start + i]
                // The identity check avoids endless recursion when the collection contains itself,
                // since appending it would call its own toString again.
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
            // A throwable cannot suppress itself, so identical arguments are ignored; below API 19
            // the call is made through reflection instead of directly.
            if (e !== exception) {
                val sdkVersion = android.os.Build.VERSION.SDK_INT
                if (sdkVersion < 19) {
                    val addSuppressedMethod = Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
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
            // An empty current can only match through the equality check above.
            if (current.isEmpty()) return false

            // 取出最外層括號中間的文字，並檢查是否為平衡字串
            var depth = 0
            var index = 0
            var isValid = false

            // Examples: "( abc )" matches "abc" because the inner text is trimmed. "(a)(b)" fails
            // because depth returns to zero before the last character. "((a))" is compared as
            // "(a)" against value.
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
            val inner = current.substring(1, current.length - 1).trim()
            return inner == value
        }

        /**
         * Searches only the children of v, not v itself, and returns the first hit in child order,
         * including matches deeper in each child's subtree. A null or non-ViewGroup v yields null.
         */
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
                // Non-empty input puts elements on separate lines joined by ",\n" and wrapped in
                // newlines. Each line is then indented by prependIndent's default four spaces, and
                // "}," is appended. Empty input gives just " }".
                collection.joinToString(separator = ",\n", prefix = "\n", postfix = "\n").prependIndent() + "},"
            } else " }"
        }

        @JvmStatic
        val Annotation.annotationKClass: KClass<out Annotation>
            get() {
                // Going through annotationType() yields the declared annotation interface rather
                // than the runtime proxy class of the instance.
                return (this as JavaAnnotation).annotationType().kotlinClass as KClass<out Annotation>
            }

        @JvmStatic
        val KClass<*>.javaObjectType: Class<*>
            get() {
                // The receiver must be backed by ClassBasedDeclarationContainer, or the cast
                // throws. Primitive classes map to their boxed wrappers by name, so the primitive
                // int becomes java.lang.Integer; other classes come back unchanged.
                val jClass = (this as ClassBasedDeclarationContainer).jClass
                return if (!jClass.isPrimitive) jClass
                else when (jClass.name) {
                    "boolean" -> JavaBoolean::class.java
                    "char" -> JavaCharacter::class.java
                    "byte" -> JavaByte::class.java
                    "short" -> JavaShort::class.java
                    "int" -> JavaInteger::class.java
                    "float" -> JavaFloat::class.java
                    "long" -> JavaLong::class.java
                    "double" -> JavaDouble::class.java
                    "void" -> JavaVoid::class.java
                    else -> jClass
                }
            }

        @JvmStatic
        val KClass<*>.java: Class<*>
            get() {
                // Returns the backing Java class as stored, whether primitive or not.
                return (this as ClassBasedDeclarationContainer).jClass
            }

        @JvmStatic
        val KClass<*>.javaPrimitiveType: Class<*>?
            get() {
                // Works in the opposite direction to javaObjectType: wrapper class names map to
                // primitive classes, a primitive class returns itself, and any other class gives
                // null.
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
                        "java.lang.Void" -> JavaVoid.TYPE
                        else -> null
                    }
                }
            }

        @JvmStatic
        val Class<*>.kotlinClass: KClass<*>
            get() {
                // annotationKClass relies on this to turn the Java annotation type back into a
                // KClass.
                return Reflection.getOrCreateKotlinClass(this)
            }
    }
}
