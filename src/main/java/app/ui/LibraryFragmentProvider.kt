/*
 * Supplies the wrapped SignInWithLibraryFragment on every call, so it can be passed around as a
 * NullaryFunction.
 */
package app.ui

import app.function.NullaryFunction
import tw.zallevia.voler.fragments.SignInWithLibraryFragment

class LibraryFragmentProvider(
    val fragment: SignInWithLibraryFragment,
    val kind: Int
) : NullaryFunction<Any?> {
    override fun invoke(): Any = fragment
}
