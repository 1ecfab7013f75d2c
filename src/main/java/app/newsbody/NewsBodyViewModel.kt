package app.newsbody

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Receiver of [loadAndPublish]: the state it publishes and the loading flag it clears. */
interface NewsBodyLoaderOwner {
    val stateFlow: MutableStateFlow<ViewState>
    var isLoading: Boolean
}

/** Loads one news body for the news body screen. */
class NewsBodyViewModel : ViewModel(), NewsBodyLoaderOwner {
    override val stateFlow = MutableStateFlow<ViewState>(ViewState.Loading)
    override var isLoading = false
    val state: LiveData<ViewState> = stateFlow.asLiveData()
    private var siteId: String? = null
    private var newsId = 0
    private var loadJob: Job? = null

    /** Loads the item once; a new view of the same item keeps the loaded state. */
    fun load(newsId: Int, siteId: String) {
        if (this.siteId == siteId && this.newsId == newsId) return
        this.siteId = siteId
        this.newsId = newsId
        loadJob?.cancel()
        isLoading = false
        reload()
    }

    fun reload() {
        val site = siteId ?: return
        if (isLoading) return
        isLoading = true
        stateFlow.value = ViewState.Loading
        loadJob = viewModelScope.launch { loadAndPublish(site, newsId) }
    }
}
