/*
 * Robolectric tests of MainActivity's navigation: the first screen, the back key, the drawer
 * indicator, each drawer item, and what rate and feedback do without a network. Each test launches
 * through StartApp, which binds both services and fills the media store with the songs it is
 * given.
 */
package com.ralnofen.lkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnofen.lkplayer.common.ui.MasterActivity;
import com.ralnofen.lkplayer.fragment.AboutUs;
import com.ralnofen.lkplayer.fragment.LocalMusicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomePageWithFiveDrawerItemsEmptyLocalMusicAndBothServices() {
        // Launched with no songs, so the list's empty view has to be showing.
        MainActivity activity = StartApp.launch().get();
        assertEquals(activity.getString(R.string.home_page), ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(5, ((ListView) activity.findViewById(R.id.drawer_content)).getAdapter().getCount());
        assertTrue(StartApp.shown(activity) instanceof LocalMusicFragment);
        // Static references that are filled once the bindings set up by StartApp.launch connect.
        assertNotNull(MasterActivity.player);
        assertNotNull(MasterActivity.downloadService);
        TextView empty = (TextView) ((ListView) activity.findViewById(android.R.id.list)).getEmptyView();
        assertEquals(activity.getString(R.string.no_music), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void firstBackPopsAndLaterBacksGoHome() {
        MainActivity activity = StartApp.launch().get();
        // The first back finishes the activity; the next one is expected to start the home screen
        // instead.
        activity.onBackPressed();
        StartApp.idleFor(100);
        assertTrue(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Native graphics mode makes the indicator really draw, so snapshots can be compared pixel by
     * pixel.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void indicatorOpensAndClosesTheDrawerAndTurnsIntoAnArrow() {
        MainActivity activity = StartApp.launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View indicator = activity.findViewById(R.id.drawer_indicator);
        // Captured while closed, to compare with the drawing once the drawer is open.
        Bitmap bars = StartApp.snapshot(indicator);
        indicator.performClick();
        drawFrames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(bars.sameAs(StartApp.snapshot(indicator)));
        indicator.performClick();
        drawFrames(activity);
        // isDrawerVisible is false only once the drawer has fully slid away, a stricter check than
        // not being open.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        MainActivity activity = StartApp.launch().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Going by what each click is checked to start or show, positions 1 to 4 are share, rate,
        // feedback and about, and 0 returns to the local music list.
        click(activity, 1);
        activity.findViewById(R.id.share_button).performClick();
        // The share and feedback intents come wrapped in a chooser, so the real intent is read
        // from EXTRA_INTENT.
        Intent share = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.ralnofen.lkplayer"));
        click(activity, 2);
        assertEquals(Uri.parse("market://details?id=com.ralnofen.lkplayer"), app.getNextStartedActivity().getData());
        click(activity, 3);
        ((EditText) activity.findViewById(R.id.feedback_name)).setText("Ann");
        ((EditText) activity.findViewById(R.id.feedback_mobile)).setText("555");
        ((EditText) activity.findViewById(R.id.feedback_text)).setText("Great app");
        activity.findViewById(R.id.feedback_send).performClick();
        Intent mail = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The three form fields are joined as labelled lines.
        assertEquals("Name: Ann\nMobile: 555\nFeedback: Great app", mail.getStringExtra(Intent.EXTRA_TEXT));
        click(activity, 4);
        assertTrue(StartApp.shown(activity) instanceof AboutUs);
        click(activity, 0);
        assertTrue(StartApp.shown(activity) instanceof LocalMusicFragment);
    }

    @Test
    public void offlineRateAndFeedbackOnlyToast() {
        // Set before launch so the activity sees no active network from its start.
        StartApp.offline();
        MainActivity activity = StartApp.launch().get();
        click(activity, 2);
        click(activity, 3);
        activity.findViewById(R.id.feedback_send).performClick();
        // One toast from rate and one from feedback send, both asking for a connection, and no
        // activity is started.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.plz_enable_wifi_or_data_from_settings), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void click(MainActivity activity, int item) {
        ((ListView) activity.findViewById(R.id.drawer_content)).performItemClick(null, item, item);
        // A second of looper time lets the drawer close and any fragment transaction finish; the
        // position also serves as the row id.
        StartApp.idleFor(1000);
    }

    /** The drawer slides as the screen is drawn, frame by frame, as on a device. */
    private static void drawFrames(MainActivity activity) {
        // Sixty 16 ms steps give about a second of frames, each one drawn so the slide advances.
        for (int i = 0; i < 60; i++) {
            StartApp.idleFor(16);
            StartApp.snapshot(activity.getWindow().getDecorView());
        }
    }
}
