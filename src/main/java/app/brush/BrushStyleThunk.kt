package app.brush

/**
 * Thunk that yields the style's alpha for kind 0 and the style itself otherwise.
 */
class BrushStyleThunk(
    val style: BrushStyleSource,
    val kind: Int,
) : () -> Any? {

    /**
     * The return type depends on kind (Float or the style), so callers must cast.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> style.alpha
        else -> style
    }
}
