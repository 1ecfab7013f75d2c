package app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Resets a raised flag back to false after two seconds.
suspend fun delayedFlagReset(flag: MutableState<Boolean>) {
    // A flag that is already false returns at once without suspending.
    if (flag.value) {
        delay(2000L)
        flag.value = false
    }
}
