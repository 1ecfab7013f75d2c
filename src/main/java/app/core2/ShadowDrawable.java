package app.core2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

/**
 * Kind 0 renders a Frame, and any other kind draws for an ActionBarContainer. Alpha and color
 * filters are ignored for every kind.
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
                ActionBarContainer container = (ActionBarContainer) this.owner;
                // When j is set, only i_3 is drawn. Otherwise g is drawn, then h, but h only when
                // k is also set. Null drawables are skipped.
                if (container.j) {
                    Drawable drawable = container.i_3;
                    if (drawable != null) {
                        drawable.draw(canvas);
                        return;
                    }
                    return;
                }
                Drawable drawable2 = container.g;
                if (drawable2 != null) {
                    drawable2.draw(canvas);
                }
                Drawable drawable3 = container.h;
                if (drawable3 != null && container.k) {
                    drawable3.draw(canvas);
                    return;
                }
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
        // Only kind 1 takes its outline from the container. Kind 0 and kinds above 1 fall back to
        // the Drawable default, even though draw treats those higher kinds like kind 1.
        switch (this.kind) {
            case 1:
                ActionBarContainer container = (ActionBarContainer) this.owner;
                if (container.j) {
                    if (container.i_3 != null) {
                        container.g.getOutline(outline);
                        return;
                    }
                    return;
                }
                Drawable drawable = container.g;
                if (drawable != null) {
                    drawable.getOutline(outline);
                    return;
                }
                return;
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
