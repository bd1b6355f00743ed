/*
 * Receives a downloaded song and its index in the download run.
 */
package com.ralnofen.lkplayer.helpers;

import com.ralnofen.lkplayer.model.SubCategoryModel;

public interface DownloadListener {

    void onDownloadsBroadcastUpdate(SubCategoryModel songModel, int position);
}
