package app.book;

import androidx.lifecycle.S_2;
import androidx.lifecycle.X_2;

import app.telsaren.BookRepository;
import app.telsaren.SearchRepository;
import flow.FlowConfig;
import app.viewport2.FlowUtils;
import flow.SuspendFlow;
import glue.UiState;
import layer.DimLayer;
import app.coroutine.CloseableScope;
import app.core2.TaskRunner;

/**
 * Exposes state collected from a flow that every constructor builds the same way. Only the stored
 * source and the TaskRunner argument differ between constructors.
 */
public final class CaptchaStateHolder extends X_2 {
	public final Object source;
	public final UiState state;

	public CaptchaStateHolder(BookRepository bookRepository) {
		this.source = bookRepository;
		DimLayer dimLayer = new DimLayer(27);
		Integer initialValue = 1;
		TaskRunner taskRunner = new TaskRunner(this, 25);
		FlowConfig flowConfig = new FlowConfig(new SuspendFlow(taskRunner, null), initialValue, dimLayer);
		CloseableScope scope = S_2.i(this);
		// Collection is set up during construction, so state is assigned before the constructor
		// returns.
		this.state = FlowUtils.collectLatestIn(flowConfig.flow, scope);
	}

	public CaptchaStateHolder(BookRepository bookRepository, boolean autoStart) {
		this.source = bookRepository;
		DimLayer dimLayer = new DimLayer(27);
		Integer initialValue = 1;
		TaskRunner taskRunner = new TaskRunner(this, 26);
		FlowConfig flowConfig = new FlowConfig(new SuspendFlow(taskRunner, null), initialValue, dimLayer);
		CloseableScope scope = S_2.i(this);
		this.state = FlowUtils.collectLatestIn(flowConfig.flow, scope);
	}

	public CaptchaStateHolder(SearchRepository searchRepository) {
		this.source = searchRepository;
		DimLayer dimLayer = new DimLayer(27);
		Integer initialValue = 1;
		TaskRunner taskRunner = new TaskRunner(this, 27);
		FlowConfig flowConfig = new FlowConfig(new SuspendFlow(taskRunner, null), initialValue, dimLayer);
		CloseableScope scope = S_2.i(this);
		this.state = FlowUtils.collectLatestIn(flowConfig.flow, scope);
	}
}
