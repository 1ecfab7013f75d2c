package app.lifecycle

import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.lifecycle.LifecycleOwner

// Uses Compose UI's LocalLifecycleOwner when available, otherwise a local that throws when no owner is present
object LifecycleOwnerLocalHolder {
  /**
   * Resolved once, when the object is first used.
   */
  val instance: CompositionLocal<LifecycleOwner> =
    findLocalLifecycleOwner()
      ?: compositionLocalOf {
        error("CompositionLocal LocalLifecycleOwner not present")
      }

  // Looks up the getter via reflection; a deprecated getter is not used
  @Suppress("UNCHECKED_CAST")
  private fun findLocalLifecycleOwner(): CompositionLocal<LifecycleOwner>? = runCatching {
    // runCatching turns every failure here into null, which selects the fallback local. This
    // includes a null class loader, a missing class or a missing method.
    val clazz = LifecycleOwner::class.java.classLoader!!.loadClass(
      "androidx.compose.ui.platform.AndroidCompositionLocals_androidKt"
    )
    val method = clazz.getMethod("getLocalLifecycleOwner")
    if (method.annotations.any {
        it is Deprecated
      }) return null
    // A result that is not a CompositionLocal also gives null.
    method.invoke(null) as? CompositionLocal<LifecycleOwner>
  }.getOrNull()
}
