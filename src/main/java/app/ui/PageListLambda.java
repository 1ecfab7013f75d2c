package app.ui;

import U.o_2;

import app.function.p_2;

import java.util.List;

import tw.zallevia.voler.fragments.BookFragment;

public final class PageListLambda implements p_2 {
    public final BookFragment fragment;
    public final List pages;
    public final long pageId;

    /**
     * flags is ignored. invoke always passes U.d_2.S(1) to ComposeBookContent along with the
     * stored pages and pageId.
     */
    public PageListLambda(BookFragment fragment, List pages, long pageId, int flags) {
        this.fragment = fragment;
        this.pages = pages;
        this.pageId = pageId;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Integer) changed).intValue();
        this.fragment.ComposeBookContent(this.pages, this.pageId, (o_2) composer, U.d_2.S(1));
        return O5.r.a;
    }
}
