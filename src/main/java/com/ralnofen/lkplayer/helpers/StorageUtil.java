/*
 * Each instance wraps the same private preferences file, so any number of instances on any context
 * read and write the same values. Writes go through apply: they reach disk asynchronously but are
 * visible to the next read in the process.
 */
package com.ralnofen.lkplayer.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ralnofen.lkplayer.model.SubCategoryModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the play queue, its index, its mode and the last played index in SharedPreferences; the
 * queue is stored as the Base64 text of its serialized list.
 */
public class StorageUtil {

    private static final String STORAGE = "com.ralnofen.lkplayer.STORAGE";
    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeAudio(ArrayList<SubCategoryModel> arrayList) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(arrayList);
            out.close();
            // The list's serialized bytes are kept as Base64 text. A failure while serializing is
            // only printed and leaves the earlier queue in place.
            preferences.edit().putString("audioArrayList", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<SubCategoryModel> loadAudio() {
        String saved = preferences.getString("audioArrayList", null);
        if (saved == null) {
            return null;
        }
        try {
            // Any decoding or deserialization failure returns null, the same as when no queue is
            // stored.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT)));
            return (ArrayList<SubCategoryModel>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt("audioIndex", index).apply();
    }

    public int loadAudioIndex() {
        // -1 means nothing is saved; the bounds checks in the readers treat it as no current song.
        return preferences.getInt("audioIndex", -1);
    }

    public void storeMode(int mode) {
        preferences.edit().putInt("mode", mode).apply();
    }

    public int loadMode() {
        return preferences.getInt("mode", -1);
    }

    /**
     * A key separate from audioIndex; nothing here links the two.
     */
    public void storePlayedAudioIndex(int index) {
        preferences.edit().putInt("playedAudioIndex", index).apply();
    }

    public int loadPlayedAudioIndex() {
        return preferences.getInt("playedAudioIndex", -1);
    }
}
