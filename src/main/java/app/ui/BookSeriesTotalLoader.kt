package app.ui

import app.telsaren.BookRepository
import kotlinx.coroutines.CoroutineScope
import tw.zallevia.voler.fragments.BookSeriesFragment

class BookSeriesTotalLoader(
	private val fragment: BookSeriesFragment,
	private val repository: BookRepository,
) : suspend (CoroutineScope) -> Unit {
	
	/**
	 * This stores the series' book count into fragment.totalCount.
	 */
	override suspend fun invoke(scope: CoroutineScope) {
		// Both numeric arguments are 1, and only the returned total is read.
		val pagedModel =
			repository.getListBooks(
				fragment.siteId,
				fragment.series,
				1,
				1,
			)
		// Only the total of the paged result is used
		fragment.totalCount = pagedModel.total
	}
}
