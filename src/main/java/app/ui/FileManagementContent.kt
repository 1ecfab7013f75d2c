package app.ui

import app.function.BinaryFunction
import app.screen.FragmentUtils
import tw.zallevia.voler.fragments.FileManagementFragment

/**
 * kind 0 shows FileManagementScreen. Any other kind passes a kind 0 instance, with the number
 * -1321961749, into R.N_2.a.
 */
class FileManagementContent(
    val fragment: FileManagementFragment,
    val kind: Int,
) : BinaryFunction {

    override operator fun invoke(composerArg: Any?, changedArg: Any?): Any {
        when (kind) {
            0 -> {
                val composer = composerArg as U.o_2
                val flags = (changedArg as Number).toInt()
                // Runs unless the low two bits of flags equal 2 and composer.z() is true.
                if ((flags and 3) != 2 || !composer.z()) {
                    FragmentUtils.FileManagementScreen(fragment.viewModel, composer, 0)
                } else {
                    composer.N()
                }
                return Unit
            }
            else -> {
                val composer = composerArg as U.o_2
                val flags = (changedArg as Number).toInt()
                if ((flags and 3) != 2 || !composer.z()) {
                    R.N_2.a(
                        null,
                        null,
                        null,
                        c0.f_2.b(-1321961749, FileManagementContent(fragment, 0), composer),
                        composer,
                        3072,
                    )
                } else {
                    composer.N()
                }
                return Unit
            }
        }
    }
}
