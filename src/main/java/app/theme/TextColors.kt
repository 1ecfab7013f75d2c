package app.theme

import androidx.compose.ui.graphics.Color

/** Text colours of the announcement card (the app's dialog greys and its dark blue for links). */
val TextPrimary = Color(0xFF333333)
val TextSecondary = Color(0xFF666666)
val LinkColor = Color(0xFF2C4657)
