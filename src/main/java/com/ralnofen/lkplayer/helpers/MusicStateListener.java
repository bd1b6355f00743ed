/*
 * Callbacks that screens implement to reload their lists, stop progress updates and refresh song
 * details.
 */
package com.ralnofen.lkplayer.helpers;

public interface MusicStateListener {

    void restartLoader();

    void stopProgressHandler();

    void onMetaChanged();
}
