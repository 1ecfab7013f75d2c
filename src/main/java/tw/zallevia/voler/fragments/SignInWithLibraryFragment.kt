/*
 * Builds the library sign-in screen. onCreateView inflates the account layout, checks that every
 * required child view exists and packs them into an AccountBinding. onViewCreated then wires the
 * click actions, loads the release connection list and starts a captcha request whose id is
 * observed for the life of the view. While the fragment is started it holds one token from the
 * announcement controller under a library id; onStart issues it and onStop revokes it, both
 * through updateLibraryRegistration, which keeps the id and key fields in step. The view models
 * come from the host activity, except the captcha model, which this fragment creates itself.
 */
package tw.zallevia.voler.fragments

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import binding.AccountBinding
import app.book.AppViewModel
import app.book.CaptchaViewModel
import app.book.CloudLibraryViewModel
import androidx.appcompat.app.AlertDialog
import androidx.viewbinding.ViewBindings
import app.ui.ChateauPickListener
import tw.zallevia.voler.protocols.TclCaptchaUpdatePrompt
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.common.CoroutineUtils
import app.collections.CallbackDispatcher
import app.ui.FunctionObserver
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.CaptchaContainerView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.customViews.RegularButtonView
import tw.zallevia.voler.database.chateaux.Chateaux
import app.ui.SignInAction

// Title: 帳號登入(含服務說明)
// Description: Fragment
class SignInWithLibraryFragment : Fragment() {
    // index
    var binding: AccountBinding? = null
    var pendingLibraryId: String? = null

    // variable
    private var currentLibraryId: String? = null
    /**
     * Key returned by issueToken for currentLibraryId. The two are set together and cleared
     * together, so a revoke only runs when both are non-null.
     */
    private var libraryCallbackKey: String? = null

    /**
     * Library id that onStart registers. While it is null, onStart only revokes any token still
     * held and registers nothing.
     */
    var savedLibraryId: String? = null

    // instance 獲取 activity 中的 viewModel
    val libraryViewModel: Lazy<AppViewModel> = viewModels({ requireActivity() })
    /**
     * The owner is requireActivity(), so this instance is shared with other fragments of the same
     * activity. The lazy delegate must not be read before the fragment is attached.
     */
    val accountViewModel: Lazy<CloudLibraryViewModel> = viewModels({ requireActivity() })

    // 驗證碼
    val viewModel: CaptchaViewModel = CaptchaViewModel.getInstance()

    // 連線資訊集合
    var releaseChateaux: List<Chateaux> = listOf()

    // function
    fun updateLibraryRegistration(libraryId: String?) {
        // Swaps the registration held with the announcement controller. It revokes the old token,
        // clears both fields, then issues and records a new token if the id is non-null. Example:
        // holding ("A", "k1") and called with "B", it revokes ("A", "k1") and ends holding "B"
        // with the new key; called with null, it ends holding nothing.
        val coordinator = CoroutineUtils.announcementController()

        val previousLibraryId = currentLibraryId
        val previousKey = libraryCallbackKey
        // Revoking needs both values. After a call with null both are null, so a second revoke is
        // skipped.
        if (previousLibraryId != null && previousKey != null) {
            coordinator.revokeToken(previousLibraryId, previousKey)
        }
        // Cleared before the null check, so a null argument still leaves no stale id or key
        // behind.
        currentLibraryId = null
        libraryCallbackKey = null

        val nextLibraryId = libraryId ?: return
        currentLibraryId = nextLibraryId
        // The token carries a label and the ChooseLibrary action bound to this fragment. The
        // returned key is the only handle for revoking it later.
        val newToken = coordinator.issueToken(
            nextLibraryId,
            "選擇其他圖書館",
            SignInAction(this, 0)
        )
        libraryCallbackKey = newToken
        // Reported only after the new id and key are stored in the fields.
        coordinator.onSiteUsed(nextLibraryId)
    }

    // override method
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.account, container, false)
        // id always names the view about to be looked up, so when a lookup fails the exception at
        // the end reports exactly that view. For example, a missing spinner leaves id at
        // R.id.spinner.
        var id = R.id.easter_egg_view
        val easterEggVideoView = ViewBindings.findChildViewById<CaptchaContainerView>(view, R.id.easter_egg_view)
        if (easterEggVideoView != null) {
            id = R.id.easter_egg_view_switch
            val easterEggViewSwitch = ViewBindings.findChildViewById<Switch>(view, R.id.easter_egg_view_switch)
            if (easterEggViewSwitch != null) {
                id = R.id.library_affairs_frame
                val libraryAffairsFrame = ViewBindings.findChildViewById<FrameLayout>(view, R.id.library_affairs_frame)
                if (libraryAffairsFrame != null) {
                    id = R.id.library_affairs_text
                    val libraryAffairsText = ViewBindings.findChildViewById<TextView>(view, R.id.library_affairs_text)
                    if (libraryAffairsText != null) {
                        id = R.id.password_input
                        val schoolInput = ViewBindings.findChildViewById<TextInputEditText>(view, R.id.password_input)
                        if (schoolInput != null) {
                            id = R.id.password_input_layout
                            val schoolInputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.password_input_layout)
                            if (schoolInputLayout != null) {
                                id = R.id.signInButton
                                val signInButton =
                                    ViewBindings.findChildViewById<RegularButtonView>(view, R.id.signInButton)
                                if (signInButton != null) {
                                    id = R.id.spinner
                                    val spinner =
                                        ViewBindings.findChildViewById<LoadingSpinnerView>(view, R.id.spinner)
                                    if (spinner != null) {
                                        id = R.id.username_input
                                        val studentIdInput =
                                            ViewBindings.findChildViewById<TextInputEditText>(view, R.id.username_input)
                                        if (studentIdInput != null) {
                                            id = R.id.username_input_layout
                                            val studentIdInputLayout =
                                                ViewBindings.findChildViewById<TextInputLayout>(view, R.id.username_input_layout)
                                            if (studentIdInputLayout != null) {
                                                // The root is cast to FrameLayout, so a layout with
                                                // any other root type throws ClassCastException
                                                // here. The arguments are positional and must follow
                                                // AccountBinding's constructor order.
                                                binding = AccountBinding(
                                                    view as FrameLayout,
                                                    easterEggVideoView,
                                                    easterEggViewSwitch,
                                                    libraryAffairsFrame,
                                                    libraryAffairsText,
                                                    schoolInput,
                                                    signInButton,
                                                    spinner,
                                                    studentIdInput
                                                )
                                                return view
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns id into its full
        // resource name for the message.
        throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")
    }

    override fun onStart() {
        super.onStart()
        // Registers on every start. Together with the revoke in onStop, this means a token is held
        // only while the fragment is started.
        updateLibraryRegistration(savedLibraryId)
    }

    override fun onStop() {
        super.onStop()
        // Passing null revokes the current token and leaves both fields cleared.
        updateLibraryRegistration(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 設置連線設定(正式)
        TaiwanCloudLibraryApplication.instance?.let {
            // Assigned only when the application instance exists; otherwise releaseChateaux stays
            // the empty list it started as.
            releaseChateaux =
                when ((it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    // 測試環境
                    true -> it.chateauxDatabase.chateauxDao().getRelease()
                    // 正式環境
                    false -> it.chateauxDatabase.chateauxDao().getRelease()
                }
        }

        // 點按按鈕事件
        binding!!.libraryAffairsFrame.setOnClickListener(View.OnClickListener {
            // Runs on the activity-scoped model, so the click acts on state shared across the
            // activity.
            AlertDialog.Builder(requireContext()).setTitle(R.string.choose_library)
                .setItems(releaseChateaux.map { it.name }.toTypedArray(), ChateauPickListener(this, 0)).show()
        })
        // binding is non-null here because onCreateView either stored it or threw.
        binding!!.signInButton.setOnClickListener { SignInAction(this, 1)() }

        // 獲取驗證碼
        viewModel.requestCaptchaToken {}

        // 生命週期，例如生命週期的建立和銷毀?
        viewModel.captchaId.observe(viewLifecycleOwner, FunctionObserver(CallbackDispatcher(this, 26), 0))
    }
}
