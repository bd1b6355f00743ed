/*
 * Plain mutable song record whose fields all start as null. Because it is Serializable, it can go
 * into Bundles, into StorageUtil's Base64 queue and into download broadcasts. Every field is a
 * String, so serialization needs nothing more.
 */
package com.ralnofen.lkplayer.model;

import java.io.Serializable;

/**
 * One song: item_description is its artist line, item_file its path or URL, item_image its art.
 */
public class SubCategoryModel implements Serializable {

    /**
     * For device songs, the MediaStore _ID as text.
     */
    private String item_id;
    private String item_name;
    private String item_description;
    /**
     * A URL or content URI string handed to Picasso.
     */
    private String item_image;
    private String item_file;
    /**
     * Null means none; the lyrics dialog then shows its fallback text.
     */
    private String item_lyrics;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_description() {
        return item_description;
    }

    public void setItem_description(String item_description) {
        this.item_description = item_description;
    }

    public String getItem_image() {
        return item_image;
    }

    public void setItem_image(String item_image) {
        this.item_image = item_image;
    }

    public String getItem_file() {
        return item_file;
    }

    public void setItem_file(String item_file) {
        this.item_file = item_file;
    }

    public String getItem_lyrics() {
        return item_lyrics;
    }

    public void setItem_lyrics(String item_lyrics) {
        this.item_lyrics = item_lyrics;
    }
}
