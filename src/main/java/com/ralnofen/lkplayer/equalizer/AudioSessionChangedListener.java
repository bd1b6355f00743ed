/*
 * Callback given the new audio session id when the player's session changes.
 */
package com.ralnofen.lkplayer.equalizer;

public interface AudioSessionChangedListener {

    void sessionIdChanged(int sessionId);
}
