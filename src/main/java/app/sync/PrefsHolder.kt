package app.sync

import android.content.Context
import android.content.SharedPreferences

class PrefsHolder(context: Context, scheme: Int) {
    val prefs: SharedPreferences

    init {
        // Any scheme other than 1 falls back to diagnosis_anomaly_journal. Only scheme 1 goes
        // through applicationContext.
        prefs = when (scheme) {
            0 -> context.getSharedPreferences("diagnosis_anomaly_journal", Context.MODE_PRIVATE)
            1 -> context.applicationContext.getSharedPreferences("tcl_time_state", Context.MODE_PRIVATE)
            else -> context.getSharedPreferences("diagnosis_anomaly_journal", Context.MODE_PRIVATE)
        }
    }
}
