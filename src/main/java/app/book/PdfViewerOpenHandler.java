/*
 * Applies a loaded TelsaRenModel to a PdfViewerViewModel and then unlocks the book. Page data and
 * audios are copied into the view model, and the bookshelf row for seqNo supplies a stored key.
 * RequestSigner turns that key into the book bytes, and then the saved page for bookId is fetched.
 * A failure in the key steps or in page parsing is reported to Crashlytics, a ViewerRunnable is
 * posted to the main thread, and the view model is marked uninitialized.
 */
package app.book;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.sync.AppPaths;
import app.sync.FootprintUtil;
import app.sync.KeyStoreEntry;
import app.sync.RequestSigner;
import kotlin.text.Charsets;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.charset.Charset;

import tw.zallevia.voler.TaiwanCloudLibraryApplication;
import tw.zallevia.voler.database.bookshelf.Bookshelf;
import tw.zallevia.voler.models.AudioModel;
import tw.zallevia.voler.models.TelsaRenModel;

/**
 * Mode 0 applies a loaded book profile to a PDF viewer. (Mode 1, the open-book event's Room
 * transaction, is constructed by no code and is left out.)
 */
public final class PdfViewerOpenHandler implements Function1<Object, Unit> {

    public final int mode;

    public final String bookId;

    public final long seqNo;

    public final Object target;

    public PdfViewerOpenHandler(PdfViewerViewModel viewModel, long seqNo, String bookId) {
        mode = 0;
        target = viewModel;
        this.seqNo = seqNo;
        this.bookId = bookId;
    }

    @Override
    public Unit invoke(Object p1) {
        switch (mode) {
            case 0: {
                PdfViewerViewModel viewModel = (PdfViewerViewModel) target;
                TelsaRenModel telsaRenModel = (TelsaRenModel) p1;
                if (telsaRenModel != null) {
                    viewModel.setPageDirection(telsaRenModel.getPageDirection());
                    // The page count, not a page number, goes into setCurrentPage; PageNavigator
                    // later reads it back as the upper bound for forward turns.
                    viewModel.setCurrentPage(telsaRenModel.getPageCount());
                    viewModel.setPages(telsaRenModel.getToc());
                    viewModel.setAudios(telsaRenModel.getAudios());
                    // pageLoaded is true only when the book has at least one audio. Only then is
                    // the first audio's code selected and playback set to stopped.
                    viewModel.setPageLoaded(!telsaRenModel.getAudios().isEmpty());
                    if (viewModel.getPageLoaded()) {
                        viewModel.getCurrentAudioIdLive().setValue(((AudioModel) CollectionsKt.first(viewModel.getAudios())).getCode());
                        viewModel.getPlayingLive().postValue(Boolean.FALSE);
                    }
                    // 解密書本主金鑰
                    TaiwanCloudLibraryApplication app = TaiwanCloudLibraryApplication.instance;
                    Bookshelf shelf = app == null ? null : app.getMainDatabase().bookshelfDao().get(seqNo);
                    String code = shelf == null ? null : shelf.getKey();
                    // If there is no application instance, no shelf row or no stored key,
                    // decryption is skipped and the initialized flag keeps its earlier value.
                    if (code != null) {
                        try {
                                                        String keyName = RequestSigner.readKey(bookId);
                            // Each step consumes the previous output. The key name from readKey
                            // and the stored key go to wrap, the result goes through unwrap, and
                            // the unwrapped bytes are read as UTF-8 text before decode yields the
                            // book bytes.
                            byte[] key = RequestSigner.wrap(
                                    bookId,
                                    new KeyStoreEntry(keyName, code)
                            );
                            byte[] bytes = RequestSigner.unwrap(bookId, key);
                            Charset charset = Charsets.UTF_8;
                            String str = new String(bytes, charset);
                            byte[] safe = RequestSigner.decode(str);
                            viewModel.setBookBytes(safe);
                            viewModel.setInitialized(true);
                            // 取得閱讀頁碼
                            String fileName = FootprintUtil.Companion.getPageIndex(bookId);
                            // An empty saved index opens page 1. A non-numeric index makes
                            // Integer.parseInt throw, which lands in the catch and resets
                            // initialized to false after it was set true above.
                            if (fileName.length() == 0) {
                                viewModel.fetchPage2(1);
                            } else {
                                viewModel.fetchPage2(Integer.parseInt(fileName));
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.setCustomKey("error_type", "pdf_viewer_decrypt_book_key_failed");
                            crashlytics.setCustomKey("book_id", bookId);
                            crashlytics.setCustomKey("seq_no", seqNo);
                            // app cannot be null here, because a non-null code needs a shelf row
                            // that was read through app.
                            String accountId = (String) app.getAccountState().getUserIdLive().getValue();
                            crashlytics.setCustomKey("account_id", accountId == null ? "null" : accountId);
                            crashlytics.log("PdfViewerViewModel.open() decrypt book key failed: " + e.getMessage());
                            crashlytics.recordException(e);
                            new Handler(Looper.getMainLooper()).post(new ViewerRunnable(viewModel, 0));
                            viewModel.setInitialized(false);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default:
                return Unit.INSTANCE;
        }
    }

}
