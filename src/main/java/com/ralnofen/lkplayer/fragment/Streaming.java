/*
 * Wires a play/pause button and a seek bar to the static media service. Title, artist, art and
 * progress come from the queue held in StorageUtil, not from the arguments. The queue is saved
 * before the play broadcast is sent. onMetaChanged runs at creation and as a MusicStateListener
 * callback, and starts a progress loop that runs until the view is destroyed.
 */
package com.ralnofen.lkplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnofen.lkplayer.MainActivity;
import com.ralnofen.lkplayer.R;
import com.ralnofen.lkplayer.common.ui.MasterActivity;
import com.ralnofen.lkplayer.helpers.MusicStateListener;
import com.ralnofen.lkplayer.helpers.StorageUtil;
import com.ralnofen.lkplayer.model.SubCategoryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The full player. Opened with a queue ("data"), its "mode" and "position" it saves them and asks
 * the media service to play; opened from the mini-player it only shows what is playing.
 */
public class Streaming extends Fragment implements MusicStateListener {

    private final Handler progressHandler = new Handler();
    private ImageView art;
    private TextView title;
    private TextView artist;
    private SeekBar seekBar;
    private ImageButton playPause;

    /**
     * Reschedules itself every second whether or not a service is set, so only stopProgressHandler
     * ends it.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (MasterActivity.player != null) {
                seekBar.setMax(MasterActivity.player.getDuration());
                seekBar.setProgress(MasterActivity.player.getCurrentPosition());
            }
            progressHandler.postDelayed(this, 1000);
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_streaming, container, false);
        art = view.findViewById(R.id.stream_art);
        title = view.findViewById(R.id.stream_title);
        artist = view.findViewById(R.id.stream_artist);
        seekBar = view.findViewById(R.id.stream_seek);
        playPause = view.findViewById(R.id.stream_play_pause);
        final MainActivity activity = (MainActivity) getActivity();
        Bundle arguments = getArguments();
        // Any other isFrom, including a missing one, counts as a new queue; only the mini-player
        // opens this screen without touching storage.
        if (!"CATEGORY_MINI_PLAYER".equals(arguments.getString("isFrom"))) {
            StorageUtil storage = new StorageUtil(activity.getApplicationContext());
            // The position is the tapped index within data, e.g. 4 for the fifth local song.
            storage.storeAudio((ArrayList<SubCategoryModel>) arguments.getSerializable("data"));
            storage.storeAudioIndex(arguments.getInt("position"));
            storage.storeMode(arguments.getInt("mode"));
            // Sent only after the queue, index and mode are written.
            activity.sendBroadcast(new Intent(MainActivity.Broadcast_PLAY_NEW_AUDIO));
        }
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isPlaying()) {
                    activity.pauseSong();
                } else {
                    activity.startPlaying();
                }
                // isPlaying is read again after the call, so the icon shows the state the service
                // reports.
                showPlayPause();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the once-a-second setProgress calls arrive with fromUser
                // false and are ignored.
                if (fromUser && MasterActivity.player != null) {
                    MasterActivity.player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Registered before the first refresh and removed in onDestroyView.
        activity.setMusicStateListenerListener(this);
        onMetaChanged();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the repeating runnable first, so it does not keep touching views after they are
        // gone.
        stopProgressHandler();
        ((MainActivity) getActivity()).removeMusicStateListenerListener(this);
        super.onDestroyView();
    }

    private void showPlayPause() {
        playPause.setImageResource(((MasterActivity) getActivity()).isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void stopProgressHandler() {
        progressHandler.removeCallbacks(updateProgress);
    }

    /**
     * Shows the song at the saved index and restarts the once-a-second progress updates.
     */
    @Override
    public void onMetaChanged() {
        StorageUtil storage = new StorageUtil(getActivity().getApplicationContext());
        ArrayList<SubCategoryModel> songs = storage.loadAudio();
        int index = storage.loadAudioIndex();
        if (songs != null && index >= 0 && index < songs.size()) {
            SubCategoryModel song = songs.get(index);
            title.setText(song.getItem_name());
            artist.setText(song.getItem_description());
            Picasso.with(getActivity()).load(song.getItem_image()).placeholder(R.drawable.no_image).into(art);
        }
        showPlayPause();
        // Removing before running keeps a single chain; without it each call would add another
        // once-a-second loop.
        stopProgressHandler();
        updateProgress.run();
    }
}
