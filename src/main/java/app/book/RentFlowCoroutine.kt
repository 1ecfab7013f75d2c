/*
 * Runs the banner, popular and new-arrival loaders in turn, then posts loading false.
 */
package app.book

internal suspend fun rentFlowCoroutine(viewModel: BookHomeViewModel, bookId: String) {
    loadBanners(viewModel, bookId)
    loadPopular(viewModel, bookId)
    loadNewArrivals(viewModel, bookId)
    viewModel.loading.postValue(false)
}
