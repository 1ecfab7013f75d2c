package app.ui;

import android.widget.SeekBar;

import tw.zallevia.voler.fragments.PdfViewerFragment;

/**
 * Moves to a new page only when a drag ends. Progress changes during the drag do not navigate.
 */
public final class PdfSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final PdfViewerFragment fragment;

    public PdfSeekBarListener(PdfViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        fragment.isAudioPlaying = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is cleared before the page jump, so it is already false while goToPage runs.
        fragment.isAudioPlaying = false;
        // A null seekBar skips navigation, but the flag is still cleared.
        if (seekBar != null) {
            int progress = seekBar.getProgress();
            fragment.getViewModel().goToPage(progress);
        }
    }
}
