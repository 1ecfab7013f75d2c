package tw.zallevia.voler.database.bookshelf

import app.sync.TimeSyncService

/** True once the trusted time has reached the rental's expiry; both are in seconds. */
fun Bookshelf.isRentalExpired(): Boolean =
    expiryTimestamp <= TimeSyncService.getInstance().getSyncedTimeSec()
