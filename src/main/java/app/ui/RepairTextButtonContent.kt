package app.ui

import app.function.TernaryFunction

class RepairTextButtonContent(
    val color: Long,
) : TernaryFunction {

    override operator fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any {
        val scope = receiver as F.f0_2
        val composer = composerArg as U.o_2
        val flags = (changedArg as Number).toInt()
        // The text is emitted unless flags has bit 4 set and bit 0 clear and composer.z() is true.
        // In that case only composer.N() runs.
        if ((flags and 17) != 16 || !composer.z()) {
            R.k0_2.b(
                "\u4ecd\u8981\u4fee\u5fa9",
                null,
                color,
                0L,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                6,
                0,
                131066,
            )
        } else {
            composer.N()
        }
        return Unit
    }
}
