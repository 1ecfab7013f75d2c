/*
 * Bundles a deferred UI action as a no-argument function. The kind field picks a branch in invoke,
 * and first and second carry that branch's two inputs, so one class can serve many click and
 * result handlers. Depending on kind, invoke opens a link, notifies a listener, releases a pending
 * request under a lock, navigates from a fragment, forwards or copies report text, or launches a
 * cache clear. Every branch returns Unit.INSTANCE.
 */
package app.core2;

import androidx.compose.runtime.MutableState;

import app.newsbody.ButtonBlock;
import app.newsbody.NewsBodyRenderer;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import app.book.ClearCacheCoroutineKt;
import app.book.FinishedResult;
import app.book.StorageViewModel;
import app.epub.web.StateListener;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.repair.AcquireRequest;
import app.repair.DiagnosisResult;
import app.repair.TaskGate;
import app.ui.ActionPublisherToBook;
import app.ui.ActionSeriesToBook;
import app.ui.ActionToCategoryBook;
import app.ui.CategoryBookArgs;
import app.util3.FragmentUtils;

import androidx.navigation.NavController;


import kotlin.Unit;


import java.util.concurrent.locks.ReentrantLock;

import tw.zallevia.voler.fragments.BookFragment;
import tw.zallevia.voler.fragments.BookPublisherFragment;
import tw.zallevia.voler.fragments.BookSeriesFragment;
import tw.zallevia.voler.fragments.CategoryBookFragment;
import tw.zallevia.voler.fragments.DiagnosisReportFragment;
import tw.zallevia.voler.fragments.NewsBodyFragment;
import tw.zallevia.voler.protocols.TclBookCategory;
import tw.zallevia.voler.protocols.TclCategoryBooksItem;
import tw.zallevia.voler.protocols.TclNewsLinkButton;

public final class ActionDispatcher implements Function0<Object> {
    /**
     * Selects the branch in invoke; any value other than 0 to 11 falls to the default branch.
     */
    public final int kind;
    /**
     * Branch-specific input, cast to the type the chosen branch expects; a pair that does not
     * match kind makes that cast throw ClassCastException.
     */
    public final Object first;
    public final Object second;

    public ActionDispatcher(int i, Object first, Object second) {
        this.kind = i;
        this.first = first;
        this.second = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // AndroidX Lifecycle's own view-model factory lookup; only the library's copy builds this kind.
                return Unit.INSTANCE;
            case 1:
                // Starting a VIEW intent from this context lets the system choose an app for the
                // URL's scheme.
                Context context = (Context) this.first;
                String url = (String) this.second;
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app can open the link; ignore.
                }
                return Unit.INSTANCE;
            // Kind 2 passes the string in second straight to the listener in first.
            case 2:
                ((StateListener) this.first).invoke((String) this.second);
                return Unit.INSTANCE;
            // Kind 3 reaches the listener through the renderer and gives it the button block's
            // URL, so a button tap ends at the same listener type as kind 2.
            case 3:
                ((StateListener) ((NewsBodyRenderer) this.first).listener).invoke(((ButtonBlock) this.second).getUrl());
                return Unit.INSTANCE;
            // Kind 4 withdraws a request from the gate's pending collection.
            case 4:
                TaskGate gate = (TaskGate) this.first;
                AcquireRequest request = (AcquireRequest) this.second;
                ReentrantLock lock = gate.lock;
                // Removal and signal both run while holding gate.lock, and unlock sits in finally
                // so the lock is released even if either step throws; threads waiting on idle wake
                // to re-check pending.
                lock.lock();
                try {
                    gate.pending.remove(request);
                    gate.idle.signalAll();
                    return Unit.INSTANCE;
                } finally {
                    lock.unlock();
                }
            // Kind 5 opens the category screen, passing the tapped category's id and child to the
            // navigation action.
            case 5:
                BookFragment bookFragment = (BookFragment) this.first;
                TclBookCategory tclBookCategory = (TclBookCategory) this.second;
                NavController findNavController = androidx.navigation.fragment.NavHostFragment.findNavController(bookFragment);
                String id = tclBookCategory.getId();
                String child = tclBookCategory.getChild();
                findNavController.navigate(new ActionToCategoryBook(id, child));
                return Unit.INSTANCE;
            // Kinds 6 to 8 open a book by its id from the publisher, series or category list
            // through FragmentUtils.navigateTo, each with its own resource id as the third
            // argument.
            case 6:
                String bookId = ((TclCategoryBooksItem) this.second).getBookId();
                BookPublisherFragment bookPublisherFragment = (BookPublisherFragment) this.first;
                FragmentUtils.navigateTo(androidx.navigation.fragment.NavHostFragment.findNavController(bookPublisherFragment), new ActionPublisherToBook(bookId), 2131296459);
                return Unit.INSTANCE;
            case 7:
                BookSeriesFragment bookSeriesFragment = (BookSeriesFragment) this.first;
                String bookId2 = ((TclCategoryBooksItem) this.second).getBookId();
                FragmentUtils.navigateTo(androidx.navigation.fragment.NavHostFragment.findNavController(bookSeriesFragment), new ActionSeriesToBook(bookId2), 2131296460);
                return Unit.INSTANCE;
            case 8:
                CategoryBookFragment categoryBookFragment = (CategoryBookFragment) this.first;
                String bookId3 = ((TclCategoryBooksItem) this.second).getBookId();
                FragmentUtils.navigateTo(androidx.navigation.fragment.NavHostFragment.findNavController(categoryBookFragment), new CategoryBookArgs(bookId3), 2131296527);
                return Unit.INSTANCE;
            // Kind 9 takes the report text out of a finished diagnosis and hands it to the
            // callback in first.
            case 9:
                DiagnosisResult result = ((FinishedResult) this.second).getResult();
                ((Function1) this.first).invoke(result.getReportText());
                return Unit.INSTANCE;
            // Kind 10 copies the text in second to the clipboard under a fixed label.
            case 10:
                DiagnosisReportFragment diagnosisReportFragment = (DiagnosisReportFragment) this.first;
                Object systemService = diagnosisReportFragment.requireContext().getSystemService("clipboard");
                // If the lookup does not return a ClipboardManager, this yields null and nothing
                // is copied.
                ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("診斷報告", (String) this.second));
                }
                return Unit.INSTANCE;
            // Kind 11 starts the cache clear in the view model's scope, so it is cancelled along
            // with the view model. It then sets the state to false at once, without waiting for
            // the clear to finish.
            case 11:
                StorageViewModel viewModel = (StorageViewModel) this.first;
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                        (kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super Unit>, Object>) (scope, continuation) -> ClearCacheCoroutineKt.clearCache(viewModel, continuation));
                ((MutableState) this.second).setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            // Any other kind opens the news link button's URL through the fragment.
            default:
                String url2 = ((TclNewsLinkButton) this.second).getUrl();
                ((NewsBodyFragment) this.first).open(url2);
                return Unit.INSTANCE;
        }
    }
}
