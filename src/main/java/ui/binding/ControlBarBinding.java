/*
 * Holds the views of a control bar layout and builds itself from an inflated root with bind. bind
 * casts the root to FrameLayout, then looks up each required child by id in turn. It throws
 * NullPointerException naming the first id that is missing, so a layout lacking any of them fails
 * at bind time.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tw.zallevia.voler.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for a control bar layout, with a {@code bind} helper
 * that looks up the required views.
 */
public final class ControlBarBinding {

    public final FrameLayout rootFrame;

    public final TextView labelText;

    public final ImageView firstIcon;

    public final ImageView secondIcon;

    public final ImageView thirdIcon;

    /**
     * Parameter order differs from field order, with the icons before labelText. bind passes
     * increase_volume, decrease_volume and close_volume as firstIcon, secondIcon and thirdIcon.
     */
    public ControlBarBinding(
            final FrameLayout rootFrame,
            final ImageView firstIcon,
            final ImageView secondIcon,
            final ImageView thirdIcon,
            final TextView labelText) {

        this.rootFrame = rootFrame;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.labelText = labelText;
    }

    public static ControlBarBinding bind(final View view) {
        // Throws ClassCastException if the root view is not a FrameLayout.
        final FrameLayout rootFrame = (FrameLayout) view;

        final ImageView firstIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.increase_volume);
        if (firstIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.increase_volume));
        }

        final ImageView secondIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.decrease_volume);
        if (secondIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.decrease_volume));
        }

        // volume_container must be present or bind throws, yet the view found here is not passed
        // to the constructor.
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.volume_container);
        if (frameLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.volume_container));
        }

        final ImageView thirdIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.close_volume);
        if (thirdIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.close_volume));
        }

        final TextView labelText = (TextView) ViewBindings.findChildViewById(view, R.id.volume_label);
        if (labelText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(R.id.volume_label));
        }
        // Arguments are passed by position, so swapping two of the ImageView arguments would still
        // compile but bind the wrong icons.
        return new ControlBarBinding(
                rootFrame,
                firstIcon,
                secondIcon,
                thirdIcon,
                labelText);
    }
}
