/*
 * Base activity whose static fields share the bound media and download services, and their bound
 * flags, across every instance and with fragments such as the player and equalizer screens.
 * Per-instance lists collect listeners for playback state, audio session changes and downloads.
 */
package com.ralnofen.lkplayer.common.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.support.v4.app.FragmentActivity;

import com.ralnofen.lkplayer.equalizer.AudioSessionChangedListener;
import com.ralnofen.lkplayer.helpers.DownloadListener;
import com.ralnofen.lkplayer.helpers.MusicStateListener;
import com.ralnofen.lkplayer.service.DownloadService;
import com.ralnofen.lkplayer.service.MediaPlayerService;

import java.util.ArrayList;

/**
 * Holds the bound services and the listener lists; the playback helpers do nothing while the
 * media service is not connected.
 */
public class MasterActivity extends FragmentActivity {

    /**
     * Static and assigned elsewhere; the null checks in the methods below are the only guard
     * against calling it before it is set.
     */
    public static MediaPlayerService player;
    public static boolean serviceBound = false;
    public static DownloadService downloadService;
    public static boolean downloadServiceBound = false;
    public BroadcastReceiver mPlaybackStatus;
    public boolean isInternet;
    public NotificationManager mNotificationManager;
    public int verifyP;
    /**
     * The lists are final: listeners are added and removed but the list objects are never
     * replaced, so references held elsewhere stay valid.
     */
    public final ArrayList<MusicStateListener> mMusicStateListener = new ArrayList<>();
    public final ArrayList<AudioSessionChangedListener> mAudioSessionChangeListener = new ArrayList<>();
    public final ArrayList<DownloadListener> mDownloadStateListener = new ArrayList<>();

    /**
     * False whenever no service is set, so a play/pause toggle takes its start branch.
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pauseSong() {
        if (player != null) {
            player.pauseSong();
        }
    }

    public void startPlaying() {
        if (player != null) {
            player.startPlaying();
        }
    }

    public boolean isPlayerPrepared() {
        return player != null && player.isPlayerPrepared();
    }

    public boolean isSongCompleted() {
        return player != null && player.isSongCompleted();
    }

    public void setVerifyP(int verifyP) {
        this.verifyP = verifyP;
    }
}
