package app.epub.web

import kotlinx.coroutines.flow.StateFlow

// Inner job: forwards each value of the flow into the DownloadSource's progress; a StateFlow
// never completes, so this only ends by cancellation.
internal suspend fun collectFlow(flow: StateFlow<Float>, target: DownloadSource) {
    val forwarder = FlowForwarder(target = target, mode = 0)
    // Mode 0 turns each Float into the progress value as it arrives.
    flow.collect(forwarder)
}
