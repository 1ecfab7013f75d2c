/*
 * Exposes a paged book stream and a nullable book total for one category. Both are derived from
 * the same category flow, so writing a new id into selectedCategoryId restarts both loads.
 */
package app.book

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.telsaren.BookRepository
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/**
 * Books and book count of the selected category, reloaded whenever the
 * category changes.
 */
class CategoryViewModel(
    val mid: String,
    categoryId: String,
    val repository: BookRepository
) : ViewModel() {

    private val _categoryId = MutableStateFlow(categoryId)

    val selectedCategoryId: MutableStateFlow<String> = _categoryId

    /**
     * flatMapLatest cancels the previous category's paging flow when the id changes, and cachedIn
     * keeps loaded pages in viewModelScope so several collectors share them.
     */
    val books = _categoryId.flatMapLatest { id -> repository.categoryBooks(mid, id) }
        .cachedIn(viewModelScope)

    /**
     * Starts eagerly, so the count loads before any collector subscribes. PagedTotalCollector
     * emits null again on each category change until its one-item request returns.
     */
    val total: StateFlow<Int?> = _categoryId
        .flatMapLatest { id ->
            flow<Int?> { PagedTotalCollector(this@CategoryViewModel, id).emitTo(this) }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
}
