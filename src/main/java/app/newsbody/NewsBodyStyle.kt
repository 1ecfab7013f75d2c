/*
 * Holds the font sizes and spacings used to render a news body, in two presets, and picks a
 * spacing pair for each kind of content block. The when in spacingFor has no else branch, so every
 * ContentBlock subtype needs its own branch there.
 */
package app.newsbody

/**
 * Typography and spacing values for news body rendering.
 */
internal data class NewsBodyStyle(
  val title: Float,
  val heading: Float,
  val subheading: Float,
  val text: Float,
  val small: Float,
  val large: Float,
  val paragraphGap: Float,
  val buttonMargin: Float,
  val pagePaddingX: Float,
  val buttonFillsWidth: Boolean
) {
  /** Spacing pair for a given block, by block type. */
  fun spacingFor(block: ContentBlock): Pair<Float, Float> = when (block) {
    is HeadingBlock -> LARGE_SPACING
    is SubheadingBlock -> SMALL_SPACING
    is ParagraphBlock -> Pair(0f, paragraphGap)
    is ButtonBlock -> Pair(buttonMargin, buttonMargin)
  }

  internal companion object {
    /**
     * DEFAULT makes buttons fill the width and uses 16 of horizontal page padding.
     */
    val DEFAULT = NewsBodyStyle(
      title = 22f,
      heading = 20f,
      subheading = 18f,
      text = 15f,
      small = 12f,
      large = 17f,
      paragraphGap = 10f,
      buttonMargin = 16f,
      pagePaddingX = 16f,
      buttonFillsWidth = true
    )

    /**
     * LARGE raises the sizes and the padding to 32, and buttons do not fill the width.
     */
    val LARGE = NewsBodyStyle(
      title = 28f,
      heading = 22f,
      subheading = 20f,
      text = 16f,
      small = 13f,
      large = 18f,
      paragraphGap = 12f,
      buttonMargin = 20f,
      pagePaddingX = 32f,
      buttonFillsWidth = false
    )

    /**
     * Headings and subheadings use these fixed pairs in both presets.
     */
    val LARGE_SPACING = Pair(24f, 12f)
    val SMALL_SPACING = Pair(16f, 8f)
  }
}
