/*
 * Shared harness for every Robolectric test here, plus a test of its own that runs the whole app
 * once. launch resets static state and installs the media store rows, the media player hooks and
 * the service bindings. Only then does it build MainActivity, so the activity's startup sees all
 * of them. The other helpers drive the running activity through the main looper and read back what
 * it shows.
 */
package com.ralnofen.lkplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnofen.lkplayer.common.ui.MasterActivity;
import com.ralnofen.lkplayer.service.DownloadService;
import com.ralnofen.lkplayer.service.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.api.ApiServer;

/**
 * The start: does the system's part (creates and binds both services, gives the device an id,
 * grants storage, serves the media store, gives each media player a session and each file a
 * length), starts the api.example stand-in, launches MainActivity, prints what it shows, saves
 * target/start.png and plays the first song to its end. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * In milliseconds; every file reports this length, so a song ends 180000 ms of looper time
     * after it starts.
     */
    static final int SONG_LENGTH = 180000;
    /**
     * Launched together, RAGA sits at position 0 and EVENING at position 1.
     */
    static final Object[] RAGA = {1, "Morning Raga", "Asha", "/music/raga.mp3", 7, 1};
    static final Object[] EVENING = {2, "Evening Song", "Ravi", "/music/evening.mp3", 8, 1};
    /** Each file that a media player opened, in order. */
    static final List<DataSource> opened = new ArrayList<>();

    /** The device's media store: rows of _id, title, artist, _data, album_id, is_music. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Replaced by each launch.
         */
        static final List<Object[]> songs = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection, projection and sort order are ignored, and every row is returned.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "artist", "_data", "album_id", "is_music"});
            songs.forEach(cursor::addRow);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The store is read-only: inserts, deletes and updates change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static ActivityController<MainActivity> launch(Object[]... songs) {
        Application app = RuntimeEnvironment.getApplication();
        // Reset so MainActivity binds both services again instead of relying on flags left by an
        // earlier launch.
        MasterActivity.serviceBound = false;
        MasterActivity.downloadServiceBound = false;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A fixed device id, which ServerTest reads back to find the registered token.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b8c1d9e3a7b64");
        DeviceMedia.songs.clear();
        DeviceMedia.songs.addAll(List.of(songs));
        // Served under the media authority that MediaStore queries use.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        opened.clear();
        // Every new player reports session id 7.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> mediaPlayer.setAudioSessionId(7));
        // Called for each opened source: the source is logged in opened and given length
        // SONG_LENGTH with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            opened.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(SONG_LENGTH, 0);
        });
        for (Class<? extends Service> type : List.of(MediaPlayerService.class, DownloadService.class)) {
            // Each service is created once here and its binder registered, so bindService for that
            // class connects to this instance.
            IBinder binder = Robolectric.buildService(type).create().get().onBind(null);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), binder);
        }
        // setup carries the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts on RAGA and EVENING and taps the song at position. */
    static MainActivity play(int position) {
        return tap(launch(RAGA, EVENING).get(), position);
    }

    static MainActivity tap(MainActivity activity, int position) {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, position);
        // Lets the work posted by the tap run.
        idleFor(100);
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static Bitmap snapshot(View view) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done holds, for work that other threads hand back to it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; after that it returns without failing
        // and leaves the caller's asserts to report.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void offline() {
        // A null active network makes the app's connectivity checks see no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    static void idleFor(int millis) {
        // Advances the looper clock and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void start() throws Exception {
        ApiServer.start();
        MainActivity activity = launch(RAGA, EVENING).get();
        // A second for the first screen to settle before it is read.
        idleFor(1000);
        System.out.println("Title: " + text(activity.getWindow().getDecorView(), R.id.title_text));
        ListView drawer = activity.findViewById(R.id.drawer_content);
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("Drawer item: " + ((TextView) drawer.getAdapter().getView(i, null, drawer)).getText());
        }
        System.out.println("Shown: " + shown(activity).getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        // Written relative to the working directory, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            snapshot(root).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(activity, 0);
        // Runs past the end of the first song.
        idleFor(SONG_LENGTH + 1000);
        waitFor(() -> !ApiServer.songReports.isEmpty() && !ApiServer.gcmIds.isEmpty() && !ApiServer.refusedPurchases.isEmpty());
        // Read after the first song has ended, so it names the song the queue moved on to.
        System.out.println("Now playing: " + text(root, R.id.title));
    }
}
