/*
 * Shows the account page: an avatar, an id text, a library binding section with its quota label,
 * and clickable book, settings and changes rows. onCreate copies account values from the view
 * model's repository into view model fields once, and onViewCreated later reads those fields to
 * fill the avatar and the text. onCreateView resolves every required view in a fixed order and
 * fails on the first one missing. Accounts whose type string contains "@#@" get no binding
 * section, and neither onViewCreated nor onResume calls startSync for them. Other accounts sync
 * and observe the lazy loader through a CallbackDispatcher for as long as the view lives.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.bumptech.glide.Glide

import app.collections.CallbackDispatcher
import node.AccountBinding
import platform.ShapeOutlineProvider
import app.ui.AccountClickListener
import app.ui.FunctionObserver
import app.book.CloudLibraryViewModel

import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.WrappingGridView
import tw.zallevia.voler.enums.AccountType

class AccountFragment : Fragment() {

    /**
     * Assigned in onCreateView once all eight required views are found; onViewCreated relies on
     * that through !!.
     */
    var binding: AccountBinding? = null
    /**
     * Scoped to this fragment and created lazily on first access, which happens in onCreate.
     */
    val viewModel: CloudLibraryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Values are read once through .value, so they are snapshots: anything the repository has
        // not loaded yet stays null in these fields and is not picked up later.
        val repo = viewModel.repository
        val accountType = repo.accountType.value
        viewModel.accountTypeCode = repo.accountType.value ?: AccountType.None.code
        // accountId is what onViewCreated writes into txtBookquotaNum when it is non-null.
        viewModel.accountId = repo.userIdLive.value
        val email = repo.email.value
        // deviceId receives the repository's picture value; onViewCreated uses it as the avatar
        // source for Glide.
        viewModel.deviceId = repo.picture.value
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_account, container, false)

        // id is advanced before each lookup so the exception names the first missing view; for
        // example, if everything up to layout_binding exists but txt_bookquota does not, the
        // message names txt_bookquota.
        var id = R.id.layout_book
        val layoutBook = view.findViewById<LinearLayout>(R.id.layout_book)
        if (layoutBook != null) {
            id = R.id.layout_changes
            val layoutChanges = view.findViewById<LinearLayout>(R.id.layout_changes)
            if (layoutChanges != null) {
                id = R.id.layout_settings
                val layoutSettings = view.findViewById<LinearLayout>(R.id.layout_settings)
                if (layoutSettings != null) {
                    id = R.id.layout_binding
                    val layoutBinding = view.findViewById<LinearLayout>(R.id.layout_binding)
                    if (layoutBinding != null) {
                        id = R.id.txt_bookquota
                        val txtBookquota = view.findViewById<TextView>(R.id.txt_bookquota)
                        if (txtBookquota != null) {
                            id = R.id.imgHobbies
                            val imgHobbies = view.findViewById<WrappingGridView>(R.id.imgHobbies)
                            if (imgHobbies != null) {
                                id = R.id.txt_bookquota_num
                                val txtBookquotaNum = view.findViewById<TextView>(R.id.txt_bookquota_num)
                                if (txtBookquotaNum != null) {
                                    id = R.id.img_avatar
                                    val imgAvatar = view.findViewById<ImageView>(R.id.img_avatar)
                                    if (imgAvatar != null) {
                                        // The root must be a FrameLayout or the cast throws
                                        // ClassCastException before any binding is stored.
                                        binding = AccountBinding(
                                            rootView = view as FrameLayout,
                                            layoutBook = layoutBook,
                                            layoutChanges = layoutChanges,
                                            layoutSettings = layoutSettings,
                                            layoutBinding = layoutBinding,
                                            txtBookquota = txtBookquota,
                                            imgHobbies = imgHobbies,
                                            txtBookquotaNum = txtBookquotaNum,
                                            imgAvatar = imgAvatar,
                                            variant = 3
                                        )
                                        return binding!!.rootView
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onResume() {
        super.onResume()
        // The safe-call chain treats a missing application instance, account state or type value
        // as an unmarked account, so sync still runs.
        val currentAccountType = TaiwanCloudLibraryApplication.instance?.accountState?.accountType?.value
        if (currentAccountType != null && currentAccountType.contains("@#@")) {
            return
        }
        // onResume runs after onViewCreated, so on first display startSync is called from both; it
        // also runs again each time the fragment resumes.
        viewModel.startSync()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.apply {
            // Clipping to the outline from ShapeOutlineProvider kind 3 applies to whatever image
            // is set below, whether loaded from the URL or the fallback.
            imgAvatar.outlineProvider = ShapeOutlineProvider(3)
            imgAvatar.clipToOutline = true

            val avatarUrl = viewModel.deviceId
            if (avatarUrl != null) {
                // Glide.with(fragment) ties the request to this fragment's lifecycle, and
                // centerCrop scales the image to fill the view and crops the overflow.
                Glide.with(this@AccountFragment)
                    .load(avatarUrl)
                    .centerCrop()
                    .into(imgAvatar)
            } else {
                // Without a picture value the bundled avatar drawable is shown; passing null as
                // the theme resolves it without theme attributes.
                imgAvatar.setImageDrawable(resources.getDrawable(R.drawable.avatar_20200717, null))
            }

            val displayName = viewModel.accountId
            // When accountId is null the text keeps whatever the layout defines.
            if (displayName != null) {
                txtBookquotaNum.text = displayName
            }

            // Re-read from the application rather than from the snapshot taken in onCreate, using
            // the same marker test as onResume.
            val currentAccountType = TaiwanCloudLibraryApplication.instance?.accountState?.accountType?.value

            // Accounts marked with "@#@" get no library binding section
            if (currentAccountType != null && currentAccountType.contains("@#@")) {
                layoutBinding.visibility = View.GONE
            } else {
                viewModel.startSync()
                val txt = "已綁定圖書館(剩餘點數/每月點數)"
                txtBookquota.text = txt

                // Each value the observer receives is forwarded to CallbackDispatcher kind 19
                // bound to this fragment.
                val observer = FunctionObserver(CallbackDispatcher(this@AccountFragment, 19)::invoke, 0)
                // Observing with viewLifecycleOwner detaches the observer when the view is
                // destroyed, so recreating the view does not stack observers; lazyLoader.value is
                // only read after startSync above has been called.
                viewModel.lazyLoader.value.observe(viewLifecycleOwner, observer)
            }

            // Each row gets its own AccountClickListener, told apart by kinds 0, 1 and 2;
            // layoutBinding is given no listener here.
            layoutBook.setOnClickListener(AccountClickListener(this@AccountFragment, 0))
            layoutSettings.setOnClickListener(AccountClickListener(this@AccountFragment, 1))
            layoutChanges.setOnClickListener(AccountClickListener(this@AccountFragment, 2))
        }
    }
}
