/*
 * Inflates the feedback layout and wires only its send button. Nothing is checked here, so empty
 * fields are passed on as empty strings.
 */
package com.ralnofen.lkplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralnofen.lkplayer.MainActivity;
import com.ralnofen.lkplayer.R;

/**
 * A form whose send button mails name, mobile and feedback through MainActivity.feedback.
 */
public class FeedBack extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        final EditText name = view.findViewById(R.id.feedback_name);
        final EditText mobile = view.findViewById(R.id.feedback_mobile);
        final EditText feedback = view.findViewById(R.id.feedback_text);
        // The fields are read when the button is clicked, not when the view is created, so edits
        // made before tapping are sent.
        view.findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app name from resources goes last, and getActivity() is the host at the time
                // of the click.
                MainActivity.feedback(getActivity(), name.getText().toString(), mobile.getText().toString(),
                        feedback.getText().toString(), getString(R.string.app_name));
            }
        });
        return view;
    }
}
