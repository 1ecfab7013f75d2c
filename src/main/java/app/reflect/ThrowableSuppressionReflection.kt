/*
 * Looks up Throwable's addSuppressed and getSuppressed methods once by reflection, leaving each
 * null when it is not found.
 */
package app.reflect

import java.lang.reflect.Method

object ThrowableSuppressionReflection {
  /**
   * The match needs the name and exactly one Throwable parameter.
   */
  val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
          it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }

  private val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
          it.name == "getSuppressed"
        }
}
