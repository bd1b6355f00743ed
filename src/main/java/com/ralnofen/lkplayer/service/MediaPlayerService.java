/*
 * Bound service that plays a queue of SubCategoryModel items in order with one reused MediaPlayer.
 * Its receiver lives as long as the service. On each broadcast it reloads the queue and index from
 * StorageUtil and hands the index to playAudio, which checks it, saves it, resets the player and
 * prepares the song asynchronously. onPrepared starts the song; onCompletion saves the finished
 * index, then moves on or stops at the end of the queue. The prepared flag is cleared before each
 * reset and on error, and it gates every public control and query; each stage is announced by
 * broadcast and one notification follows the current song.
 */
package com.ralnofen.lkplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.ralnofen.lkplayer.MainActivity;
import com.ralnofen.lkplayer.R;
import com.ralnofen.lkplayer.helpers.StorageUtil;
import com.ralnofen.lkplayer.model.SubCategoryModel;

import java.util.ArrayList;

/**
 * Plays the saved queue from the saved index on MainActivity.Broadcast_PLAY_NEW_AUDIO and reports
 * each step with the actions that MainActivity listens for.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Returned by getAudioSessionId until the first song has been prepared.
     */
    public static final int SESSION_ID_NOT_SET = 0;
    public static final int NOTIFICATION_ID = 101;
    private final IBinder iBinder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private ArrayList<SubCategoryModel> audioList;
    /**
     * Stays -1 until playAudio accepts an index; afterwards it holds the last index that passed
     * the bounds check.
     */
    private int audioIndex = -1;
    private int audioSessionId = SESSION_ID_NOT_SET;
    private boolean prepared;
    private boolean songCompleted;

    /**
     * Queue and index are both read from storage on every broadcast, so the sender has to store
     * them first; the queue is replaced even when playAudio then rejects the index.
     */
    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StorageUtil storage = new StorageUtil(getApplicationContext());
            audioList = storage.loadAudio();
            playAudio(storage.loadAudioIndex());
        }
    };

    /**
     * Lets a client in the same process reach the service's public methods directly through
     * getService.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Unregistered first thing in onDestroy, so broadcasts reach the service only while it
        // exists.
        registerReceiver(playNewAudio, new IntentFilter(MainActivity.Broadcast_PLAY_NEW_AUDIO));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(playNewAudio);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        cancelNotification();
        super.onDestroy();
    }

    private void playAudio(int index) {
        // A missing queue or an index outside 0..size-1 is dropped without touching any state; for
        // example, index 2 on a two-song queue returns here.
        if (audioList == null || index < 0 || index >= audioList.size()) {
            return;
        }
        audioIndex = index;
        // Saved before preparing, so storage names the song being loaded even if preparation later
        // fails.
        new StorageUtil(getApplicationContext()).storeAudioIndex(index);
        // Cleared before reset so the getters and controls stop calling into the player while it
        // has no prepared source.
        prepared = false;
        // The player is built on first use and reused for every later song; its listeners are
        // attached only here.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        // reset returns the player to idle whatever it was doing, which setDataSource needs before
        // taking a new source.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(audioList.get(index).getItem_file());
            // Returns at once; playback begins only when onPrepared fires.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failing setDataSource leaves prepared false, so the controls stay inert until
            // another song is played.
            send("trackerror");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        songCompleted = false;
        mp.start();
        // Taken before the broadcasts go out, so listeners that call getAudioSessionId on receipt
        // read the new session.
        audioSessionId = mp.getAudioSessionId();
        send("META_CHANGED");
        send("REFRESH_AUDIO_SESSION_ID");
        showNotification(audioList.get(audioIndex));
    }

    /**
     * isSongCompleted stays true until the next song is prepared, so the receiver of
     * UPDATE_SONG_STATUS still sees it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        songCompleted = true;
        // The finished index is stored before advancing. When song 0 of two ends, played index 0
        // is stored and playAudio(1) stores index 1. When song 1 ends, 2 is not below 2, so the
        // notification is cancelled and STOP_PROGRESS is sent.
        new StorageUtil(getApplicationContext()).storePlayedAudioIndex(audioIndex);
        send("UPDATE_SONG_STATUS");
        if (audioIndex + 1 < audioList.size()) {
            playAudio(audioIndex + 1);
        } else {
            cancelNotification();
            send("STOP_PROGRESS");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        send("trackerror");
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private void send(String action) {
        // Receivers must listen for this fixed prefix followed by the action name, as PlaybackTest
        // does for REFRESH_AUDIO_SESSION_ID.
        sendBroadcast(new Intent("com.goldenant.bhaktisangrah." + action));
    }

    private void showNotification(SubCategoryModel song) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // From API 26 a notification needs a channel; creating the same channel again on later
        // songs leaves the existing one in place.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "playback");
        }
        builder.setSmallIcon(R.drawable.ic_play_arrow)
                .setContentTitle(song.getItem_name())
                .setContentText(song.getItem_description())
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // Reusing NOTIFICATION_ID replaces the previous song's notification, and
        // cancelNotification removes it by the same id.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public boolean isPlaying() {
        // prepared is checked first, and it only becomes true after the player exists, so a null
        // player is never touched.
        return prepared && mediaPlayer.isPlaying();
    }

    public void pauseSong() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void startPlaying() {
        // Resumes only a prepared, paused player; a call before preparation or while playing does
        // nothing.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public boolean isPlayerPrepared() {
        return prepared;
    }

    public boolean isSongCompleted() {
        return songCompleted;
    }

    public int getDuration() {
        // Both getters answer 0 instead of querying a player that has no prepared source.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int position) {
        // Seeks requested before preparation are dropped rather than queued.
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }
}
