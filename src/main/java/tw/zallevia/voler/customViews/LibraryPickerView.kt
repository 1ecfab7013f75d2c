/*
 * Shows the current library site's name, lets the user switch to another site bound to the
 * account, and shows or hides a bell icon depending on whether that site's billboard message has
 * been seen. The constructor inflates the layout and reads the last site id from BindingManager;
 * if there is one, it switches to that site in a main-thread coroutine. refreshBinding loads the
 * account's binding list, and selectLibrary applies a chosen binding. Every switch goes through
 * switchSite, which saves the id, writes the billboard flags into the RentingRepository singleton
 * and fetches rentings. updateBadge then reads those flags, and the public callback fields tell
 * the host screen what happened.
 */
package tw.zallevia.voler.customViews

import app.binding.DialogClickHandler
import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBindings
import tw.zallevia.voler.databinding.CustomViewLibraryPickerBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.sync.BindingManager
import app.sync.ChateauxProfiles
import app.sync.RentingRepository
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.Binding
import tw.zallevia.voler.protocols.TclChateauxGoldenBillboard

class LibraryPickerView : FrameLayout {

    /**
     * All listeners and visibility changes go through this binding, which wraps the same inflated
     * root that the lookups below check.
     */
    private val binding: CustomViewLibraryPickerBinding
    /**
     * Only showBackButton makes this view visible and gives it a click listener.
     */
    private val sitePicker: ImageView
    /**
     * Null until a last site is restored or a site is switched to. switchSite, selectLibrary and
     * refreshBinding set it, and getCurrentSiteId turns null into an empty string.
     */
    private var currentSiteId: String? = null
    /**
     * Public, so a caller can launch the suspend function selectLibrary in the same main-thread
     * scope this view uses for its own switches.
     */
    val viewScope = MainScope()
    /**
     * Replaced only by refreshBinding, and only with a non-empty list. showSitePicker lists the
     * site names in this order.
     */
    var bindings: List<Binding> = emptyList()
        private set
    var pickerCallback: (() -> Unit)? = null
    var backButtonCallback: (() -> Unit)? = null
    /**
     * Receives the new site id after a switch from refreshBinding or selectLibrary, once
     * updateBadge has already run.
     */
    var onSiteChanged: ((String) -> Unit)? = null
    /**
     * Receives the current site id when the info area is tapped. Nothing is sent while no site is
     * set.
     */
    var onBillboardChanged: ((String) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        PreferenceManager.getDefaultSharedPreferences(context)

        // The view is inflated without attaching and then added by addView, so the layout root
        // becomes this frame's child.
        val root = LayoutInflater.from(context).inflate(R.layout.library_picker, this, false)
        addView(root)
        // Each lookup throws if its view is missing from the inflated layout, so a mismatched
        // layout fails here at construction rather than at the first click.
        val backButton = ViewBindings.findChildViewById<ImageView>(root, 2131296396)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296396))
        sitePicker = ViewBindings.findChildViewById<ImageView>(root, 2131296830)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296830))
        val badgeIcon = ViewBindings.findChildViewById<ImageView>(root, 2131296837)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296837))
        val siteContainer = ViewBindings.findChildViewById<FrameLayout>(root, 2131296838)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296838))
        val menuButton = ViewBindings.findChildViewById<ImageView>(root, 2131296841)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296841))
        ViewBindings.findChildViewById<LinearLayout>(root, 2131296842)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296842))
        val siteNameText = ViewBindings.findChildViewById<TextView>(root, 2131296843)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296843))
        val siteArrow = ViewBindings.findChildViewById<ImageView>(root, 2131297125)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131297125))
        binding = CustomViewLibraryPickerBinding.bind(root)
        
        BindingManager.ensureLoaded()
        // The manager is loaded before the last site id is read from it. A null id leaves the view
        // without a site until refreshBinding or selectLibrary sets one.
        currentSiteId = BindingManager.getLastSiteId()

        // Accounts whose ID starts with "@#@" get no back or menu button
        val accountId = TaiwanCloudLibraryApplication.instance?.accountState?.userIdLive?.value
        // A null account id leaves both buttons as inflated.
        if (accountId != null && accountId.startsWith("@#@")) {
            binding.addLibraryIcon.visibility = View.GONE
            binding.libraryPickerDropdownIcon.visibility = View.GONE
        }

        // 初始化載入
        currentSiteId?.let { siteId ->
            viewScope.launch(Dispatchers.Main.immediate) {
                // The coroutine waits for switchSite to finish, so updateBadge reads the flags that
                // switchSite just set for this site.
                switchSite(siteId)
                updateBadge()
            }
        }

        // 設置點擊監聽器
        binding.libraryPickerDropdownIcon.setOnClickListener {
            pickerCallback?.invoke()
        }

        binding.libraryPickerName.setOnClickListener {
            showSitePicker()
        }

        // The info area (with the news/billboard bell) opens the site info menu.
        binding.libraryInfoLayout.setOnClickListener {
            currentSiteId?.let { onBillboardChanged?.invoke(it) }
        }

        binding.addLibraryIcon.setOnClickListener {
            backButtonCallback?.invoke()
        }

        binding.searchIcon.setOnClickListener {
            // The search icon opens the same site dialog as tapping the site name.
            showSitePicker()
        }
    }

    /**
     * Shows the bell when either flag is true; for example, historyMatch false with hasAlert true
     * still shows it. It reads whatever switchSite last wrote, so it is only called after a switch
     * completes.
     */
    private fun updateBadge() {
        val renter = RentingRepository.getInstance()
        binding.libraryInfoBellImage.visibility = when (renter.historyMatch || renter.hasAlert) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    // Stores the site as the last one used, updates the billboard state and fetches its rentings
    private suspend fun switchSite(siteId: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The id is stored under "last_site_id". The androidx edit extension applies the change
        // asynchronously by default.
        prefs.edit { putString("last_site_id", siteId) }
        currentSiteId = siteId

        val renter = RentingRepository.getInstance()
        val tclApp = TaiwanCloudLibraryApplication.instance
        // These defaults are written back whenever there is no app instance, no stored site row,
        // no profile or no billboard. That way a site without a billboard clears the previous
        // site's bell state.
        var newHistoryMatch = false
        var newHasMatch = false
        var newBillboard: TclChateauxGoldenBillboard? = null

        if (tclApp != null) {
            val chateaux = tclApp.chateauxDatabase.chateauxDao().get(siteId)
            val profile = chateaux?.profile
            if (profile != null) {
                ChateauxProfiles.lock.warmUp()
                newBillboard = ChateauxProfiles.parseProfile(profile).goldenBillboard
                if (newBillboard != null) {
                    // 判斷是否已讀過這則 message
                    val bellPrefs = PreferenceManager.getDefaultSharedPreferences(tclApp.applicationContext)
                    // History entries are matched as "<siteId>::<key>". Including the separator in
                    // the prefix means site "A1" does not match an entry for "A12". Only the first
                    // matching entry is used.
                    val bellHistory: Set<String> = bellPrefs.getStringSet("bell_history", mutableSetOf()) ?: mutableSetOf()
                    val matchEntry = bellHistory.firstOrNull { it.startsWith("${siteId}::") }
                    val bellId = matchEntry?.split("::")?.get(1)
                    // Set whenever the site has a billboard, whether or not it has been read.
                    newHasMatch = true
                    // Example: entry "A12::m7" gives bellId "m7"; a billboard key of "m7" yields
                    // false (already seen), while "m8" or no entry yields true, which shows the
                    // bell.
                    newHistoryMatch = bellId == null || bellId != newBillboard.messageKey
                }
            }
        }

        // The flags are written before the rentings fetch, so the repository already holds the new
        // site's billboard state when the fetch starts.
        renter.historyMatch = newHistoryMatch
        renter.hasHistoryMatch = newHasMatch
        renter.billboard = newBillboard

        renter.fetchRentingList(siteId)
    }

    /**
     * Picks the binding for the current site, or the first binding when the current site is absent
     * from the list or unset. For example, with current site "B" and a list [A, C], it shows A's
     * name, switches to A and reports "A". It returns without changes if the app instance is
     * missing or the list is empty. A null account id is logged to Crashlytics with two state
     * keys.
     */
    fun refreshBinding() {
        val app = TaiwanCloudLibraryApplication.instance ?: return
        val accountId = app.accountState.userIdLive.value
        if (accountId == null) {
            android.util.Log.w("LibraryPickerView", "Cannot refresh binding: account ID is null")
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("LibraryPickerView.refreshBinding() called with null account ID")
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("account_signed", app.accountState.signedIn.value ?: false)
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("has_current_site_id", currentSiteId != null)
            return
        }
        val list = app.bindingRepository.get(accountId)
        if (list.isNotEmpty()) {
            bindings = list
            val currentBinding = if (currentSiteId != null) {
                bindings.find { b -> b.siteId == currentSiteId } ?: bindings[0]
            } else {
                bindings[0]
            }
            
            // 只更新顯示名稱
            binding.libraryPickerName.text = currentBinding.siteName
            
            // 如果 siteId 不同，切換到該站點並呼叫 onSiteChanged
            if (currentSiteId != currentBinding.siteId) {
                viewScope.launch(Dispatchers.Main.immediate) {
                    switchSite(currentBinding.siteId)
                    updateBadge()
                    onSiteChanged?.invoke(currentBinding.siteId)
                }
            }
        }
    }

    /**
     * Hides the info area with its bell and shows the alternate button; each call replaces that
     * button's previous listener.
     */
    fun showBackButton(listener: () -> Unit) {
        binding.libraryInfoLayout.visibility = GONE
        sitePicker.visibility = VISIBLE
        sitePicker.setOnClickListener { listener() }        
    }
    
    fun showSitePicker() {
        // The dialog item at index i is bindings[i], because the names are mapped in list order.
        // An empty list gives a dialog with no items.
        val items = bindings.map { binding -> binding.siteName }.toTypedArray()
        
        // Show the site picker dialog
        AlertDialog.Builder(context).setItems(items, DialogClickHandler(this, 0)).show()
    }

    /** Shows the picked site's name, switches to it and reports its id to the site-change listener. */
    suspend fun selectLibrary(selectedBinding: Binding) {
        currentSiteId = selectedBinding.siteId
        binding.libraryPickerName.text = selectedBinding.siteName
        // Suspends until the switch completes, so updateBadge and onSiteChanged see the new site's
        // flags.
        switchSite(selectedBinding.siteId)
        updateBadge()
        onSiteChanged?.invoke(selectedBinding.siteId)
    }
    
    /**
     * Returns an empty string rather than null while no site is set.
     */
    fun getCurrentSiteId(): String {
        return currentSiteId ?: ""
    }
}
