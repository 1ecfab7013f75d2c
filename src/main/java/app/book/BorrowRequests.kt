package app.book

import tw.zallevia.voler.database.chateaux.ChateauxDao

/** Borrow step 1: prepare-rent, whose prompt RentBookCallback(kind 0) puts before the confirmation. */
internal suspend fun requestBorrow(
    viewModel: BookViewModel, token: String, siteAccountId: String, siteId: String, bookId: String,
    onPrepared: RentBookCallback, onTokenRejected: SitePasswordAction, chateauxDao: ChateauxDao,
) = prepareRentCoroutine(viewModel, token, siteAccountId, siteId, bookId, onPrepared, onTokenRejected, chateauxDao)

/** Borrow step 2 (after the confirmation): rent, whose due date RentBookCallback(kind 1) shows. */
internal suspend fun requestReborrow(
    viewModel: BookViewModel, token: String, siteAccountId: String, siteId: String, bookId: String,
    onRented: RentBookCallback, onTokenRejected: SitePasswordAction, chateauxDao: ChateauxDao,
) = rentBookJob(viewModel, token, siteAccountId, siteId, bookId, onRented, onTokenRejected, chateauxDao)
