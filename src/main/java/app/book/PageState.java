/*
 * A mutable paging record: index and the items list are set once, while start, count and complete
 * change.
 */
package app.book;

import java.util.ArrayList;

public final class PageState {

    public int start;

    public int count;

    public boolean complete;

    public final int index;

    public final ArrayList items;

    public PageState(int i) {
        index = i;
        items = new ArrayList();
    }
}
