package com.ralnofen.lkplayer;

import android.app.Activity;

/**
 * Declared so that drawer position 9 has a target; none of the five drawer items reaches it.
 */
public class USBActivity extends Activity {
}
