package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import app.binding.DialogClickHandler;
import app.navigation.NavigationHelper;
import app.sync.AccountState;
import app.sync.ChateauxProfiles;
import app.sync.TimeSyncService;
import tw.zallevia.voler.SignInActivity;
import tw.zallevia.voler.TaiwanCloudLibraryApplication;
import tw.zallevia.voler.database.binding.Binding;
import tw.zallevia.voler.database.chateaux.Chateaux;
import tw.zallevia.voler.fragments.AccountFragment;

/**
 * Handles three click kinds on AccountFragment: 0 and 1 navigate by fixed action ids, and any
 * other value runs the logout flow.
 */
public final class AccountClickListener implements View.OnClickListener {
    public final int kind;
    public final AccountFragment fragment;

    public AccountClickListener(AccountFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AccountFragment accountFragment = this.fragment;
        switch (this.kind) {
            case 0:
                NavigationHelper.navigate(F2.j_2.x(accountFragment), new ActionOnlyNavDirections(2131296315));
                return;
            case 1:
                NavigationHelper.navigate(F2.j_2.x(accountFragment), new ActionOnlyNavDirections(2131296316));
                return;
            default:
                // Any link from the application instance down to the current account may be null.
                // Any null leaves currentAccount null, which leads straight to the immediate
                // logout.
                TaiwanCloudLibraryApplication taiwanCloudLibraryApplication = TaiwanCloudLibraryApplication.instance;
                String siteName = null;
                AccountState accountState;
                androidx.lifecycle.D accountData;
                String currentAccount;
                if (taiwanCloudLibraryApplication != null && (accountState = taiwanCloudLibraryApplication.getAccountState()) != null
                        && (accountData = accountState.getCurrentAccount()) != null) {
                    currentAccount = (String) accountData.d();
                } else {
                    currentAccount = null;
                }
                // siteName is only ever set inside this branch. An account for which o6.q_2.m0
                // returns false with "@#@" always takes the immediate logout path.
                if (currentAccount != null && o6.q_2.m0(currentAccount, "@#@", false)) {
                    TaiwanCloudLibraryApplication taiwanCloudLibraryApplication2 = TaiwanCloudLibraryApplication.instance;
                    if (taiwanCloudLibraryApplication2 != null) {
                        String account = (String) taiwanCloudLibraryApplication2.getAccountState().getCurrentAccount().d();
                        if (account != null && account.length() != 0) {
                            Binding binding = (Binding) P5.r.F0(taiwanCloudLibraryApplication2.getBindingRepository().get(account));
                            if (binding != null) {
                                Chateaux chateaux = taiwanCloudLibraryApplication2.getChateauxDatabase().chateauxDao().get(binding.getSiteId());
                                Object announcements;
                                if (chateaux != null) {
                                    String profile = chateaux.getProfile();
                                    if (profile != null) {
                                        // A failure in prepare or parse is swallowed and treated
                                        // like a missing site or profile: announcements becomes
                                        // null.
                                        try {
                                            ChateauxProfiles.shared.prepare();
                                            announcements = ChateauxProfiles.parse(profile).getAnnouncements();
                                        } catch (Exception e1) {
                                            announcements = null;
                                        }
                                    } else {
                                        announcements = null;
                                    }
                                } else {
                                    announcements = null;
                                }
                                // When T0.b_2.l returns false, siteName stays null. Otherwise the
                                // site record's name wins, and the binding's site name is used
                                // only when the record or its name is null. The assignment inside
                                // the condition is what keeps the record's name.
                                if (T0.b_2.l(announcements, TimeSyncService.instance.getSnapshot().getAnnouncements())
                                        && (chateaux == null || (siteName = chateaux.getName()) == null)) {
                                    siteName = binding.getSiteName();
                                }
                            }
                        }
                    }
                }
                // Without a site name there is no confirmation. The account is logged out at once,
                // and the sign-in screen starts if the fragment still has an activity.
                if (siteName == null) {
                    accountFragment.getViewModel().accountManager.logout();
                    Context activity = accountFragment.getActivity();
                    if (activity != null) {
                        activity.startActivity(new Intent(accountFragment.getActivity(), SignInActivity.class));
                    }
                    return;
                }
                // With a site name, a dialog is shown instead and its text names that site. The
                // logout then depends on DialogClickHandler kind 3.
                A0.b_2 builder = new A0.b_2(accountFragment.requireContext());
                j.b_2 params = (j.b_2) builder.f;
                params.d = params.a.getText(2131952028);
                params.f = k2.a_2.i("登出後，在「", siteName, "」恢復服務前，無法再用這張借閱證登入；已下載的書會從這台裝置移除。");
                Context context = params.a;
                params.i = context.getText(2131951682);
                DialogClickHandler dialogClickHandler = new DialogClickHandler(accountFragment, 3);
                params.g = context.getText(2131952028);
                params.h = dialogClickHandler;
                builder.n().show();
                return;
        }
    }
}
