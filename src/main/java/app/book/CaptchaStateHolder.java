/*
 * A ViewModel that holds one cached flow of paged data keyed by Integer. Each constructor keeps
 * its repository in source and builds a Pager. The Pager's factory creates a new paging source
 * whenever the Pager asks for one, so each refresh starts from a fresh source. cachedIn ties the
 * sharing of the flow to the view model scope.
 */
package app.book;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.CachedPagingDataKt;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;
import app.core2.TaskRunner;
import app.telsaren.BookRepository;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;
import tw.zallevia.voler.repositories.SearchRepository;

/**
 * Exposes state collected from a flow that every constructor builds the same way. Only the stored
 * source and the paging source differ between constructors.
 */
public final class CaptchaStateHolder extends ViewModel {
	public final Object source;
	/**
	 * All collectors share one cached stream, which lives until the view model scope is cancelled.
	 */
	public final Flow<PagingData<Object>> state;

	public CaptchaStateHolder(BookRepository bookRepository) {
		this.source = bookRepository;
		// Pages of 27, from page 1; the pager's flow is cached in this holder's scope.
		Pager<Integer, Object> pager = new Pager<>(new PagingConfig(27), 1, null, () -> (PagingSource) new BookPagePagingSource(bookRepository));
		CoroutineScope scope = ViewModelKt.getViewModelScope(this);
		this.state = CachedPagingDataKt.cachedIn(pager.getFlow(), scope);
	}

	public CaptchaStateHolder(BookRepository bookRepository, boolean autoStart) {
		this.source = bookRepository;
		Pager<Integer, Object> pager = new Pager<>(new PagingConfig(27), 1, null, () -> (PagingSource) new BookPagePagingSource(bookRepository));
		CoroutineScope scope = ViewModelKt.getViewModelScope(this);
		this.state = CachedPagingDataKt.cachedIn(pager.getFlow(), scope);
	}

	public CaptchaStateHolder(SearchRepository searchRepository) {
		this.source = searchRepository;
		PagingConfig dimLayer = new PagingConfig(27);
		Integer initialValue = 1;
		// The TaskRunner is created once with this holder and 27, and each factory call asks it
		// for the paging source.
		TaskRunner taskRunner = new TaskRunner(this, 27);
		Pager<Integer, Object> flowConfig = new Pager<>(dimLayer, initialValue, null, () -> (PagingSource) taskRunner.invoke());
		CoroutineScope scope = ViewModelKt.getViewModelScope(this);
		this.state = CachedPagingDataKt.cachedIn(flowConfig.getFlow(), scope);
	}
}
