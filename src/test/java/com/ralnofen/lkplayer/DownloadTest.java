/*
 * Robolectric tests of MainActivity's download queue, its handoff to the ringtone editor and the
 * cleanup done when the activity is destroyed.
 */
package com.ralnofen.lkplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.ralnofen.lkplayer.common.ui.MasterActivity;
import com.ralnofen.lkplayer.model.SubCategoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Only the file is set; every other field keeps its default.
     */
    private static SubCategoryModel song(String file) {
        SubCategoryModel song = new SubCategoryModel();
        song.setItem_file(file);
        return song;
    }

    /**
     * The queue holds an unreadable path first and a real three-byte file second. Only the second
     * reaches the listener, at position 1 and with identical bytes, and only the failed song is
     * left queued.
     */
    @Test
    public void queuedSongIsSavedAndAnnouncedWithItsPositionAndAFailedOneIsNot() throws Exception {
        MainActivity activity = StartApp.launch().get();
        File source = File.createTempFile("song", ".mp3");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        SubCategoryModel missing = song("file:/no/such/song.mp3");
        // The queue is static, so it is emptied before this test fills it.
        MainActivity.downloadQueue.clear();
        MainActivity.downloadQueue.addAll(List.of(missing, song(source.toURI().toString())));
        List<Integer> positions = new ArrayList<>();
        List<SubCategoryModel> saved = new ArrayList<>();
        activity.setDownloadStateListener((model, position) -> {
            saved.add(model);
            positions.add(position);
        });
        // Called directly with a null intent and start id 1 instead of going through startService.
        MasterActivity.downloadService.onStartCommand(null, 0, 1);
        // Results come back to the main looper from another thread, so the test polls rather than
        // idling once.
        StartApp.waitFor(() -> !positions.isEmpty());
        assertEquals(List.of(1), positions);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(saved.get(0).getItem_file()).toPath()));
        assertEquals(List.of(missing), MainActivity.downloadQueue);
    }

    @Test
    public void ringtoneEditorGetsTheFileAndItsOkResultIsPassedOn() {
        MainActivity activity = StartApp.launch().get();
        activity.startRingdroidEditor(song("/music/raga.mp3"));
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("/music/raga.mp3"), editor.getData());
        // The default of true makes this check fail if the extra is missing.
        assertFalse(editor.getBooleanExtra("was_get_content_intent", true));
        Intent result = new Intent();
        // The activity is expected to pass on the very result Intent object it received.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, result);
        assertSame(result, shadowOf(activity).getResultIntent());
    }

    @Test
    public void onDestroyStopsDownloadsAndClearsNotificationAndCache() throws Exception {
        ActivityController<MainActivity> controller = StartApp.launch(StartApp.RAGA);
        // Tapping the only song starts playback, which posts notification 101 titled with the song
        // name.
        MainActivity activity = StartApp.tap(controller.get(), 0);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals("Morning Raga", shadowOf(manager).getNotification(101).extras.getString("android.title"));
        // A cache file that destruction is expected to remove.
        assertTrue(new File(activity.getCacheDir(), "art.png").createNewFile());
        controller.destroy();
        // Lets the tasks posted during destruction run.
        StartApp.idleFor(0);
        // Private field, read by reflection.
        assertTrue(ReflectionHelpers.getField(MasterActivity.downloadService, "stopDownloading"));
        assertNull(shadowOf(manager).getNotification(101));
        assertEquals(0, activity.getCacheDir().list().length);
    }
}
