package app.ui;

import android.widget.SeekBar;

import tw.zallevia.voler.fragments.PdfViewerFragment;

/**
 * Seeks the audio only when a drag ends. Progress changes during the drag do not seek.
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
        fragment.setAudioPlaying(true);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is cleared before the seek, so it is already false while seekTo runs.
        fragment.setAudioPlaying(false);
        // A null seekBar skips the seek, but the flag is still cleared.
        if (seekBar != null) {
            int progress = seekBar.getProgress();
            fragment.getViewModel().seekTo(progress);
        }
    }
}
