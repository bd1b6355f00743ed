package com.ralnofen.lkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnofen.lkplayer.common.ui.MasterActivity;
import com.ralnofen.lkplayer.fragment.LocalMusicFragment;
import com.ralnofen.lkplayer.fragment.Streaming;
import com.ralnofen.lkplayer.helpers.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    static final Object[] RAGA = {1, "Morning Raga", "Asha", "/music/raga.mp3", 7, 1};
    static final Object[] EVENING = {2, "Evening Song", "Ravi", "/music/evening.mp3", 8, 1};

    /** Starts the app on RAGA and EVENING and taps the song at position. */
    static MainActivity play(int position) {
        return tap(StartApp.launch(RAGA, EVENING).get(), position);
    }

    static MainActivity tap(MainActivity activity, int position) {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, position);
        StartApp.idleFor(100);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedSongPlaysOnStreamingAndTheCard() {
        MainActivity activity = StartApp.launch(RAGA, EVENING).get();
        assertEquals(View.GONE, activity.findViewById(R.id.now_playing_card).getVisibility());
        tap(activity, 1);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Streaming);
        assertEquals(List.of(DataSource.toDataSource("/music/evening.mp3")), StartApp.opened);
        assertTrue(activity.isPlaying());
        View card = activity.findViewById(R.id.now_playing_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Evening Song", text(card, R.id.title));
        assertEquals("Ravi", text(card, R.id.artist));
        assertEquals("Evening Song", text(activity.findViewById(R.id.fragment_container), R.id.stream_title));
    }

    @Test
    public void cardPlayPauseTogglesAndCardReopensStreamingAtSavedIndex() {
        MainActivity activity = play(1);
        activity.findViewById(R.id.play_pause_wrapper).performClick();
        assertFalse(activity.isPlaying());
        activity.findViewById(R.id.play_pause_wrapper).performClick();
        assertTrue(activity.isPlaying());
        activity.onBackPressed();
        StartApp.idleFor(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LocalMusicFragment);
        activity.findViewById(R.id.now_playing_card).performClick();
        StartApp.idleFor(100);
        View streaming = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("Evening Song", text(streaming, R.id.stream_title));
        assertEquals(1, StartApp.opened.size());
    }

    @Test
    public void seekBarFollowsAndSeeksAndSongEndPlaysTheNext() {
        MainActivity activity = play(0);
        SeekBar seekBar = activity.findViewById(R.id.stream_seek);
        StartApp.idleFor(5000);
        assertEquals(StartApp.SONG_LENGTH, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 4000 && seekBar.getProgress() <= MasterActivity.player.getCurrentPosition());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        StartApp.idleFor(0);
        assertEquals(60000, MasterActivity.player.getCurrentPosition());
        StartApp.idleFor(StartApp.SONG_LENGTH);
        StorageUtil storage = new StorageUtil(activity);
        assertEquals(0, storage.loadPlayedAudioIndex());
        assertEquals(1, storage.loadAudioIndex());
        assertEquals(DataSource.toDataSource("/music/evening.mp3"), StartApp.opened.get(1));
        assertEquals("Evening Song", text(activity.findViewById(R.id.now_playing_card), R.id.title));
    }

    @Test
    public void emptyMediaStoreShowsNoMusic() {
        MainActivity activity = StartApp.launch().get();
        TextView empty = (TextView) ((ListView) activity.findViewById(android.R.id.list)).getEmptyView();
        assertEquals(activity.getString(R.string.no_music), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void unplayableFileShowsTheErrorToast() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/raga.mp3"), new IOException("unreadable"));
        MainActivity activity = play(0);
        assertEquals(activity.getString(R.string.error_playing_track), ShadowToast.getTextOfLatestToast());
    }
}
