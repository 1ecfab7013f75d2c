/*
 * Holds one recorded anomaly for an account and book, with first and last sighting times, an
 * occurrence count and optional detail, named for Gson.
 */
package app.sync

import com.google.gson.annotations.SerializedName

data class DiagnosisAnomalyEntry(
    @SerializedName("kind") val kind: String,
    @SerializedName("accountId") val accountId: String,
    @SerializedName("bookId") val bookId: String,
    @SerializedName("key") val key: String,
    @SerializedName("firstSeenAt") val firstSeenAt: Long,
    @SerializedName("lastSeenAt") val lastSeenAt: Long,
    @SerializedName("occurrenceCount") val occurrenceCount: Int,
    @SerializedName("detail") val detail: String?,
)
