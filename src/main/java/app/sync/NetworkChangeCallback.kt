/*
 * Forwards network events to a single target chosen by type: type 0 asks an OpenBookSyncManager to
 * sync, and other types reload a BookshelfViewModel. target must match type, because each branch
 * casts it and a mismatch throws ClassCastException.
 */
package app.sync

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import app.book.BookshelfViewModel

class NetworkChangeCallback(
    private val target: Any, // OpenBookSyncManager or BookshelfViewModel
    private val type: Int // 0 for OpenBook, otherwise Bookshelf
) : ConnectivityManager.NetworkCallback() {
    
    override fun onAvailable(network: Network) {
        when (type) {
            0 -> {
                (target as OpenBookSyncManager).requestSync("network_available")
            }
            else -> {
                BookshelfViewModel.reloadBookshelf(target as BookshelfViewModel)
            }
        }
    }
    
    override fun onLost(network: Network) {
        when (type) {
            1 -> {
                // Only type 1 reloads when the network is lost; type 0 and any other value fall
                // back to the default handling.
                BookshelfViewModel.reloadBookshelf(target as BookshelfViewModel)
            }
            else -> {
                super.onLost(network)
            }
        }
    }
    
    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        when (type) {
            0 -> {
                // For type 0, a capability change triggers a sync only when the network reports
                // internet capability, while other types reload on every change.
                val isOnline = networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                )
                if (isOnline) {
                    (target as OpenBookSyncManager).requestSync("network_capability_changed")
                }
            }
            else -> {
                BookshelfViewModel.reloadBookshelf(target as BookshelfViewModel)
            }
        }
    }
}
