/*
 * Shows one padded TextView built in code: the app name, a blank line, then the about text from
 * resources.
 */
package com.ralnofen.lkplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnofen.lkplayer.R;

public class AboutUs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView about = new TextView(getActivity());
        // Padding is in raw pixels, not dp, so it looks smaller on dense screens.
        about.setPadding(48, 48, 48, 48);
        about.setText(getString(R.string.app_name) + "\n\n" + getString(R.string.about_text));
        return about;
    }
}
