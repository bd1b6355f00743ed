/*
 * Lists on-device music as title and artist rows. Songs load only once read-storage permission is
 * granted, either at once or from the permission result. restartLoader rebuilds the song list and
 * the adapter rows in the same order, so a list position indexes the song list. The fragment stays
 * registered as a music state listener while its view exists, and of the three callbacks only
 * restartLoader does anything.
 */
package com.ralnofen.lkplayer.fragment;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralnofen.lkplayer.MainActivity;
import com.ralnofen.lkplayer.R;
import com.ralnofen.lkplayer.helpers.MusicStateListener;
import com.ralnofen.lkplayer.model.SubCategoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen: the device's music from MediaStore. Tapping a song plays the list from it in
 * mode 3 on the Streaming screen.
 */
public class LocalMusicFragment extends ListFragment implements MusicStateListener {

    /**
     * Request code for the storage permission; the result handler does not compare it and checks
     * only the grant.
     */
    private static final int REQUEST_READ_STORAGE = 1;
    /**
     * Base of the album-art content URIs; each song's album id is appended to it, so album 42 gets
     * /42.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    /**
     * Kept parallel to the adapter rows, so onListItemClick can pass the tapped position straight
     * through.
     */
    private final ArrayList<SubCategoryModel> songs = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.no_music));
        ((MainActivity) getActivity()).setMusicStateListenerListener(this);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        } else {
            restartLoader();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or a cancelled request with empty results, loads nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            restartLoader();
        }
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).removeMusicStateListenerListener(this);
        super.onDestroyView();
    }

    @Override
    public void restartLoader() {
        // Clearing first keeps the song list parallel to the fresh rows when this runs again.
        songs.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        // Only rows whose IS_MUSIC is non-zero, sorted by title; the null projection fetches every
        // column.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor skips the loop and produces an empty adapter.
        while (cursor != null && cursor.moveToNext()) {
            SubCategoryModel song = new SubCategoryModel();
            song.setItem_id(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
            song.setItem_name(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
            song.setItem_description(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
            song.setItem_file(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            song.setItem_image(ContentUris.withAppendedId(ALBUM_ART, albumId).toString());
            songs.add(song);
            Map<String, String> row = new HashMap<>();
            row.put("title", song.getItem_name());
            row.put("artist", song.getItem_description());
            rows.add(row);
        }
        if (cursor != null) {
            cursor.close();
        }
        setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "artist"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle bundle = new Bundle();
        // Any isFrom other than CATEGORY_MINI_PLAYER makes Streaming save this queue and start
        // playback.
        bundle.putString("isFrom", "LOCAL_MUSIC");
        bundle.putInt("mode", 3);
        // A copy of the list, so a later reload of songs does not change the queue handed to the
        // player.
        bundle.putSerializable("data", new ArrayList<>(songs));
        bundle.putInt("position", position);
        Streaming streaming = new Streaming();
        streaming.setArguments(bundle);
        ((MainActivity) getActivity()).ReplaceFragment(streaming);
    }

    @Override
    public void stopProgressHandler() {
    }

    @Override
    public void onMetaChanged() {
    }
}
