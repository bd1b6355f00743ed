/*
 * Bound clients get the service itself through LocalBinder. Each start command snapshots the queue
 * and walks it on a new thread, one file at a time. A stop broadcast, registered for the service's
 * lifetime, sets a flag that the loop checks between files.
 */
package com.ralnofen.lkplayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.ralnofen.lkplayer.MainActivity;
import com.ralnofen.lkplayer.model.SubCategoryModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads MainActivity.downloadQueue into the app's music folder on a background thread. A saved
 * song leaves the queue, points at its file and is announced with its queue index; a failed one
 * stays queued, unannounced.
 */
public class DownloadService extends Service {

    private final IBinder iBinder = new LocalBinder();
    /**
     * Volatile because the receiver writes it on the main thread while the worker reads it.
     */
    private volatile boolean stopDownloading;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopDownloading = true;
        }
    };

    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(stopReceiver, new IntentFilter(MainActivity.Broadcast_STOP_DOWNLOADING));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cleared on each start, so a new start command downloads again after an earlier stop.
        stopDownloading = false;
        // A copy, because download removes finished songs from the live queue; positions index
        // this snapshot.
        final ArrayList<SubCategoryModel> items = new ArrayList<>(MainActivity.downloadQueue);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked only before each file, so a stop lets the current download
                // finish.
                for (int position = 0; position < items.size() && !stopDownloading; position++) {
                    download(items.get(position), position);
                }
            }
        }).start();
        // Not restarted by the system if the process is killed.
        return START_NOT_STICKY;
    }

    private void download(SubCategoryModel songModel, int position) {
        // The file name is the URL's last path segment, so a URL ending in /songs/track1.mp3 saves
        // as track1.mp3 in the music folder; an existing file of that name is overwritten.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), Uri.parse(songModel.getItem_file()).getLastPathSegment());
        try (InputStream in = new URL(songModel.getItem_file()).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            Log.e("DownloadService", "Download failed: " + songModel.getItem_file(), e);
            // Removes the partial file; the song keeps its remote path and stays queued.
            file.delete();
            return;
        }
        // The model is pointed at the local path before the broadcast, so receivers get the local
        // file.
        songModel.setItem_file(file.getAbsolutePath());
        MainActivity.downloadQueue.remove(songModel);
        Intent intent = new Intent("com.goldenant.bhaktisangrah.ACTION_DOWNLOAD_BROAD_CAST");
        // The position is this song's index in the snapshot, not in the shrinking live queue.
        intent.putExtra("com.goldenant.bhaktisangrah.EXTRA_POSITION", position);
        intent.putExtra("com.goldenant.bhaktisangrah.EXTRA_APP_INFO", songModel);
        sendBroadcast(intent);
        sendBroadcast(new Intent("com.goldenant.bhaktisangrah.REFRESH"));
    }
}
