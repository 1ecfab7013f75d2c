/*
 * Handles taps on account-screen views, choosing the behavior from the kind given at construction.
 * Kinds 0 and 1 move the fragment's nav controller along fixed action ids and pass no arguments.
 * Any other kind signs the user out. It first tries to find a site name: it reads the current user
 * id from the application's account state and, for ids containing "@#@", looks up the first
 * binding and its site record. With a name, a confirmation dialog is shown and the positive button
 * is handed to a DialogClickHandler. Without one, sign-out runs at once and the sign-in activity
 * is started.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import app.binding.DialogClickHandler;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.navigation.fragment.NavHostFragment;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.sync.AccountState;
import app.sync.ChateauxProfiles;
import tw.zallevia.voler.SignInActivity;
import tw.zallevia.voler.TaiwanCloudLibraryApplication;
import tw.zallevia.voler.database.binding.Binding;
import tw.zallevia.voler.database.chateaux.Chateaux;
import tw.zallevia.voler.fragments.AccountFragment;

public final class AccountClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; every value other than 0 and 1 means sign-out.
     */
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
                // ActionOnlyNavDirections carries only the action id, so the destination receives
                // an empty argument bundle.
                NavHostFragment.findNavController(accountFragment).navigate(new ActionOnlyNavDirections(2131296315));
                return;
            case 1:
                NavHostFragment.findNavController(accountFragment).navigate(new ActionOnlyNavDirections(2131296316));
                return;
            default:
                TaiwanCloudLibraryApplication taiwanCloudLibraryApplication = TaiwanCloudLibraryApplication.instance;
                String siteName = null;
                AccountState accountState;
                LiveData<String> accountData;
                String currentAccount;
                // A null at any link of this chain leaves currentAccount null, which skips the
                // site lookup and leads straight to sign-out.
                if (taiwanCloudLibraryApplication != null && (accountState = taiwanCloudLibraryApplication.getAccountState()) != null
                        && (accountData = accountState.getUserIdLive()) != null) {
                    currentAccount = accountData.getValue();
                } else {
                    currentAccount = null;
                }
                // Only ids containing the "@#@" marker go through the binding lookup; any other
                // id, and a null one, keeps siteName null.
                if (currentAccount != null && StringsKt.contains(currentAccount, "@#@", false)) {
                    TaiwanCloudLibraryApplication taiwanCloudLibraryApplication2 = TaiwanCloudLibraryApplication.instance;
                    if (taiwanCloudLibraryApplication2 != null) {
                        String account = (String) taiwanCloudLibraryApplication2.getAccountState().getUserIdLive().getValue();
                        // The id is read a second time; a null or empty value here skips the
                        // lookup and siteName stays null.
                        if (account != null && account.length() != 0) {
                            // Only the first binding for the account is used; an empty result
                            // gives null and leaves siteName null.
                            Binding binding = (Binding) CollectionsKt.firstOrNull(taiwanCloudLibraryApplication2.getBindingRepository().get(account));
                            if (binding != null) {
                                Chateaux chateaux = taiwanCloudLibraryApplication2.getChateauxDatabase().chateauxDao().get(binding.getSiteId());
                                Object announcements;
                                if (chateaux != null) {
                                    String profile = chateaux.getProfile();
                                    if (profile != null) {
                                        // A profile that throws while parsing is treated like a
                                        // missing profile: announcements become null.
                                        try {
                                            announcements = ChateauxProfiles.Companion.parseProfile(profile).getAnnouncements();
                                        } catch (Exception e1) {
                                            announcements = null;
                                        }
                                    } else {
                                        announcements = null;
                                    }
                                } else {
                                    announcements = null;
                                }
                                // siteName is assigned inside the condition, so the short-circuit
                                // decides the source. Announcements null and the site record has a
                                // name: that name is kept. Record or name missing: the binding's
                                // own site name is used. Non-null announcements skip the whole
                                // condition, leave siteName null and lead to sign-out without a
                                // dialog.
                                if (Intrinsics.areEqual(announcements, null)
                                        && (chateaux == null || (siteName = chateaux.getName()) == null)) {
                                    siteName = binding.getSiteName();
                                }
                            }
                        }
                    }
                }
                // No site name means no confirmation step. The view model's repository signs out,
                // then the sign-in activity is started if the fragment still has an activity.
                if (siteName == null) {
                    accountFragment.getViewModel().getRepository().signOut();
                    Context activity = accountFragment.getActivity();
                    if (activity != null) {
                        activity.startActivity(new Intent(accountFragment.getActivity(), SignInActivity.class));
                    }
                    return;
                }
                // requireContext throws when the fragment is detached, unlike the getActivity null
                // check in the branch above.
                AlertDialog.Builder builder = new AlertDialog.Builder(accountFragment.requireContext());
                builder.setTitle(2131952028);
                // The dialog text embeds the resolved site name and warns that downloaded books
                // will be removed from the device.
                builder.setMessage("登出後，在「" + siteName + "」恢復服務前，無法再用這張借閱證登入；已下載的書會從這台裝置移除。");
                // A null listener on the negative button just lets the dialog dismiss.
                builder.setNegativeButton(2131951682, null);
                // What happens on confirmation is left to this handler, built with the fragment
                // and kind 3.
                DialogClickHandler dialogClickHandler = new DialogClickHandler(accountFragment, 3);
                builder.setPositiveButton(2131952028, dialogClickHandler);
                builder.create().show();
                return;
        }
    }
}
