package app.core2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

/**
 * Kind 0 renders a Frame; the other kinds (AppCompat's ActionBarContainer background) draw
 * nothing here. Alpha and color filters are ignored for every kind.
 */
public final class ShadowDrawable extends Drawable {
    public final int kind;
    public final Object owner;

    public ShadowDrawable(Object owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        switch (this.kind) {
            case 0:
                ((Frame) this.owner).render(canvas);
                return;
            default:
                // ActionBarContainer's background branch (library internals) is not built.
                return;
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        switch (this.kind) {
            case 0:
                // 0 is PixelFormat.UNKNOWN for both kinds.
                return 0;
            default:
                return 0;
        }
    }

    @Override // android.graphics.drawable.Drawable
    public void getOutline(Outline outline) {
        // Kind 1 took its outline from the ActionBarContainer; that library branch is not built, so
        // every kind falls back to the Drawable default.
        switch (this.kind) {
            default:
                super.getOutline(outline);
                return;
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    private final void onFilter(ColorFilter colorFilter) {
    }

    private final void onFilterReset(ColorFilter colorFilter) {
    }

    private final void onLevel(int i) {
    }

    private final void onSize(int i) {
    }
}
