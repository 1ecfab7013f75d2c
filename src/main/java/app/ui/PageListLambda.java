/*
 * Restarts BookFragment.ComposeBookContent for a stored page list and pageId when Compose invokes
 * it with a composer.
 */
package app.ui;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.List;

import tw.zallevia.voler.fragments.BookFragment;

public final class PageListLambda implements Function2<Composer, Integer, Unit> {
    public final BookFragment fragment;
    public final List pages;
    public final long pageId;

    /**
     * flags is ignored. invoke always passes updateChangedFlags(1) to ComposeBookContent along with the
     * stored pages and pageId.
     */
    public PageListLambda(BookFragment fragment, List pages, long pageId, int flags) {
        this.fragment = fragment;
        this.pages = pages;
        this.pageId = pageId;
    }

    @Override
    public final Unit invoke(Composer composer, Integer changed) {
        ((Integer) changed).intValue();
        // The composer goes through unchanged. changed is unboxed, so it must not be null, but its
        // value is dropped.
        this.fragment.ComposeBookContent(this.pages, this.pageId, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
        return Unit.INSTANCE;
    }
}
