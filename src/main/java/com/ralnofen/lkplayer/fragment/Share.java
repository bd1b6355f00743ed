/*
 * Inflates the share layout and wires its button. The link is built from the running package name,
 * so it follows whatever application id the build uses.
 */
package com.ralnofen.lkplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnofen.lkplayer.R;

/**
 * Shares the app's store link through the system chooser.
 */
public class Share extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        view.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with text/plain lets any app that accepts shared text receive the
                // message.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)
                        + " https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                // createChooser shows the picker every time, titled with the share string, rather
                // than a remembered default app.
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
        return view;
    }
}
