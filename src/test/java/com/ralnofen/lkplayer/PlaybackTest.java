/*
 * Robolectric tests of playback as MainActivity shows it: tapping a song, the now playing card,
 * the equalizer, lyrics, the seek bar and the move to the next song, and a file that cannot be
 * opened. StartApp launches with the RAGA and EVENING rows, records in StartApp.opened each file a
 * media player opens, and gives each file a fixed length. Tests can therefore count opens and run
 * a song to its end by advancing the looper clock.
 */
package com.ralnofen.lkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.ralnofen.lkplayer.StartApp.EVENING;
import static com.ralnofen.lkplayer.StartApp.RAGA;
import static com.ralnofen.lkplayer.StartApp.play;
import static com.ralnofen.lkplayer.StartApp.shown;
import static com.ralnofen.lkplayer.StartApp.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ralnofen.lkplayer.common.ui.MasterActivity;
import com.ralnofen.lkplayer.fragment.LocalMusicFragment;
import com.ralnofen.lkplayer.fragment.Streaming;
import com.ralnofen.lkplayer.helpers.StorageUtil;
import com.ralnofen.lkplayer.model.SubCategoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void tappedSongPlaysOnStreamingAndTheCard() {
        MainActivity activity = StartApp.launch(RAGA, EVENING).get();
        // Before any song is tapped the card stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.now_playing_card).getVisibility());
        StartApp.tap(activity, 1);
        assertTrue(shown(activity) instanceof Streaming);
        // Exactly one file was opened: the tapped one at position 1.
        assertEquals(List.of(DataSource.toDataSource("/music/evening.mp3")), StartApp.opened);
        assertTrue(activity.isPlaying());
        View card = activity.findViewById(R.id.now_playing_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Evening Song", text(card, R.id.title));
        assertEquals("Ravi", text(card, R.id.artist));
        assertEquals("Evening Song", text(shown(activity).getView(), R.id.stream_title));
        // The lyrics button is expected to stay hidden for this song.
        assertEquals(View.GONE, activity.findViewById(R.id.lyrics).getVisibility());
    }

    /** The device's equalizer: levels from -15 to 15 dB, all at 0, band n centred on n+1 kHz. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The parameter id is the first int of the request, read in the platform's byte order.
            int param = parameter.order(ByteOrder.nativeOrder()).getInt(0);
            // Parameter 2 is answered with a two-byte value left at 0, and parameters 1 and 3 with
            // four bytes.
            ByteBuffer value = ByteBuffer.allocate(param == 2 ? 2 : 4).order(ByteOrder.nativeOrder());
            if (param == 1) {
                // The two shorts, -1500 and 1500, are the bottom and top of the range given in the
                // class comment.
                value.putShort(0, (short) -1500).putShort(2, (short) 1500);
            } else if (param == 3) {
                // The band index follows the id at byte 4; band 0 yields 1000000 and band 4 yields
                // 5000000.
                value.putInt(0, 1000000 * (parameter.getInt(4) + 1));
            }
            // Any other parameter falls back to ShadowEqualizer.
            return param >= 1 && param <= 3 ? Optional.of(value) : super.getDefaultParameter(parameter);
        }
    }

    @Test
    @Config(shadows = DeviceEqualizer.class)
    public void equalizerOpensWhilePlayingSetsBandLevelsAndFollowsTheSession() {
        MainActivity activity = play(0);
        // The first click pauses, and the equalizer click that follows is expected to leave
        // Streaming shown.
        activity.findViewById(R.id.play_pause_wrapper).performClick();
        activity.findViewById(R.id.equalizer).performClick();
        StartApp.idleFor(100);
        assertTrue(shown(activity) instanceof Streaming);
        // Once playback resumes, the same click opens the equalizer screen.
        activity.findViewById(R.id.play_pause_wrapper).performClick();
        activity.findViewById(R.id.equalizer).performClick();
        StartApp.idleFor(100);
        Fragment fragment = shown(activity);
        ViewGroup bands = (ViewGroup) fragment.getView();
        Equalizer equalizer = ReflectionHelpers.getField(fragment, "equalizer");
        // Each band adds two children, with the first band's SeekBar at index 1.
        assertEquals(2 * equalizer.getNumberOfBands(), bands.getChildCount());
        SeekBar firstBand = (SeekBar) bands.getChildAt(1);
        // Dragging a bar to its maximum has to set that band to the top of the level range.
        firstBand.setProgress(firstBand.getMax());
        assertEquals(equalizer.getBandLevelRange()[1], equalizer.getBandLevel((short) 0));
        // A new session id broadcast makes the fragment build a fresh Equalizer.
        activity.sendBroadcast(new Intent("com.goldenant.bhaktisangrah.REFRESH_AUDIO_SESSION_ID"));
        StartApp.idleFor(0);
        assertNotSame(equalizer, ReflectionHelpers.getField(fragment, "equalizer"));
    }

    @Test
    public void lyricsShowTheSavedSongsLyricsOrNone() {
        ActivityController<MainActivity> controller = StartApp.launch();
        MainActivity activity = controller.get();
        ArrayList<SubCategoryModel> queue = new ArrayList<>();
        // One song with lyrics and artwork, and one with neither.
        for (String lyrics : new String[]{"Sa re ga ma", null}) {
            SubCategoryModel song = new SubCategoryModel();
            song.setItem_name("Bhajan");
            song.setItem_image(lyrics == null ? null : "http://example.com/art.png");
            song.setItem_lyrics(lyrics);
            queue.add(song);
        }
        StorageUtil storage = new StorageUtil(activity);
        // Queue, index and mode are written straight to storage; pausing and resuming makes the
        // activity read them again.
        storage.storeAudio(queue);
        storage.storeAudioIndex(0);
        storage.storeMode(1);
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyrics).getVisibility());
        activity.findViewById(R.id.lyrics).performClick();
        StartApp.idleFor(100);
        // The title, a blank line, then the lyrics.
        assertEquals("Bhajan\n\nSa re ga ma", text(shown(activity).getView(), R.id.lyrics_text));
        activity.onBackPressed();
        StartApp.idleFor(1000);
        storage.storeAudioIndex(1);
        controller.pause().resume();
        activity.findViewById(R.id.lyrics).performClick();
        StartApp.idleFor(100);
        // A null lyric shows the no_lyrics text under the same title.
        assertEquals("Bhajan\n\n" + activity.getString(R.string.no_lyrics), text(shown(activity).getView(), R.id.lyrics_text));
    }

    @Test
    public void cardPlayPauseTogglesAndCardReopensStreamingAtSavedIndex() {
        MainActivity activity = play(1);
        activity.findViewById(R.id.play_pause_wrapper).performClick();
        assertFalse(activity.isPlaying());
        activity.findViewById(R.id.play_pause_wrapper).performClick();
        assertTrue(activity.isPlaying());
        // Back returns to the local list.
        activity.onBackPressed();
        StartApp.idleFor(100);
        assertTrue(shown(activity) instanceof LocalMusicFragment);
        activity.findViewById(R.id.now_playing_card).performClick();
        StartApp.idleFor(100);
        assertEquals("Evening Song", text(shown(activity).getView(), R.id.stream_title));
        // Reopening from the card shows the saved song without opening its file again.
        assertEquals(1, StartApp.opened.size());
    }

    @Test
    public void seekBarFollowsAndSeeksAndSongEndPlaysTheNext() {
        MainActivity activity = play(0);
        SeekBar seekBar = activity.findViewById(R.id.stream_seek);
        // After five seconds the bar should have reached at least 4000 ms, yet never run ahead of
        // the player.
        StartApp.idleFor(5000);
        assertEquals(StartApp.SONG_LENGTH, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 4000 && seekBar.getProgress() <= MasterActivity.player.getCurrentPosition());
        // With fromUser true the listener seeks the player, here to 60000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        StartApp.idleFor(0);
        assertEquals(60000, MasterActivity.player.getCurrentPosition());
        // From 60000 ms, a further 180000 ms runs past the end, so the service stores played index
        // 0, moves the saved index to 1 and opens the second file.
        StartApp.idleFor(StartApp.SONG_LENGTH);
        StorageUtil storage = new StorageUtil(activity);
        assertEquals(0, storage.loadPlayedAudioIndex());
        assertEquals(1, storage.loadAudioIndex());
        assertEquals(DataSource.toDataSource("/music/evening.mp3"), StartApp.opened.get(1));
        assertEquals("Evening Song", text(activity.findViewById(R.id.now_playing_card), R.id.title));
    }

    @Test
    public void unplayableFileShowsTheErrorToast() {
        // The file throws from setDataSource, which the service turns into a trackerror broadcast.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/raga.mp3"), new IOException("unreadable"));
        // The activity goes through stop and restart before the tap, so the error has to reach it
        // after that cycle.
        MainActivity activity = StartApp.tap(StartApp.launch(RAGA).pause().stop().restart().resume().get(), 0);
        assertEquals(1, ShadowToast.shownToastCount());
        // Exactly one toast, with the playing error text.
        assertEquals(activity.getString(R.string.error_playing_track), ShadowToast.getTextOfLatestToast());
    }
}
