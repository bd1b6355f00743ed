/*
 * Reads the queue and index that StorageUtil holds each time the view is created, so it shows
 * whatever was stored last.
 */
package com.ralnofen.lkplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnofen.lkplayer.R;
import com.ralnofen.lkplayer.helpers.StorageUtil;
import com.ralnofen.lkplayer.model.SubCategoryModel;

import java.util.ArrayList;

/**
 * The name and lyrics of the song at the saved index of the saved queue.
 */
public class LyricsDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lyrics, container, false);
        StorageUtil storage = new StorageUtil(getActivity().getApplicationContext());
        ArrayList<SubCategoryModel> songs = storage.loadAudio();
        int index = storage.loadAudioIndex();
        // A missing queue or an out-of-range index, including the default -1, leaves the layout's
        // text as inflated.
        if (songs != null && index >= 0 && index < songs.size()) {
            SubCategoryModel song = songs.get(index);
            // A null lyrics field falls back to the no_lyrics string.
            String lyrics = song.getItem_lyrics() == null ? getString(R.string.no_lyrics) : song.getItem_lyrics();
            ((TextView) view.findViewById(R.id.lyrics_text)).setText(song.getItem_name() + "\n\n" + lyrics);
        }
        return view;
    }
}
