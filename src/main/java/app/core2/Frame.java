/*
 * Describes a sized, timed frame that can render itself onto a Canvas.
 */
package app.core2;

import android.graphics.Canvas;

public interface Frame {
    long getFrameTime();

    int getHeight();

    int getWidth();

    boolean isReady();

    void render(Canvas canvas);
}
