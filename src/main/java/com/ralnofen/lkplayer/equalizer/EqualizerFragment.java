/*
 * Builds its whole view in code as a vertical list of label and seek bar pairs, rebuilt each time
 * sessionIdChanged runs. It registers for session changes on creation, builds once for the current
 * session, and on teardown unregisters and releases the equalizer.
 */
package com.ralnofen.lkplayer.equalizer;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnofen.lkplayer.MainActivity;
import com.ralnofen.lkplayer.common.ui.MasterActivity;

/**
 * One bar per band of an Equalizer on the player's audio session, labelled with the band's centre
 * frequency; it follows the player to a new session.
 */
public class EqualizerFragment extends Fragment implements AudioSessionChangedListener {

    private Equalizer equalizer;
    private LinearLayout bands;

    public static EqualizerFragment newInstance() {
        return new EqualizerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bands = new LinearLayout(getActivity());
        bands.setOrientation(LinearLayout.VERTICAL);
        ((MainActivity) getActivity()).setAudioSessionListener(this);
        // The first build uses the current session; later rebuilds arrive through the listener.
        sessionIdChanged(MasterActivity.player.getAudioSessionId());
        return bands;
    }

    @Override
    public void onDestroyView() {
        ((MasterActivity) getActivity()).mAudioSessionChangeListener.remove(this);
        equalizer.release();
        super.onDestroyView();
    }

    @Override
    public void sessionIdChanged(int sessionId) {
        // Releasing the old instance frees its native effect before a new one attaches to the new
        // session.
        if (equalizer != null) {
            equalizer.release();
        }
        // Priority 0 is the normal priority for an audio effect.
        equalizer = new Equalizer(0, sessionId);
        equalizer.setEnabled(true);
        short[] range = equalizer.getBandLevelRange();
        final short minLevel = range[0];
        bands.removeAllViews();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(getActivity());
            // Centre frequencies come in milliHertz, so dividing by 1000 gives Hz: 60000 shows as
            // 60 Hz.
            label.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            SeekBar bar = new SeekBar(getActivity());
            // Seek bars start at 0, so levels are shifted by the minimum: for a range of -1500 to
            // 1500 millibels, max is 3000 and level 0 shows as progress 1500.
            bar.setMax(range[1] - minLevel);
            bar.setProgress(equalizer.getBandLevel(band) - minLevel);
            final short thisBand = band;
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for every progress change, not only user drags; progress 0 writes the
                    // minimum level.
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(label);
            bands.addView(bar);
        }
    }
}
