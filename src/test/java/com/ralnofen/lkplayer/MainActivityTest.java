package com.ralnofen.lkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnofen.lkplayer.common.ui.MasterActivity;
import com.ralnofen.lkplayer.fragment.LocalMusicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomePageWithFiveDrawerItemsLocalMusicAndBothServices() {
        MainActivity activity = StartApp.launch().get();
        assertEquals(activity.getString(R.string.home_page), ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(5, ((ListView) activity.findViewById(R.id.drawer_content)).getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LocalMusicFragment);
        assertNotNull(MasterActivity.player);
        assertNotNull(MasterActivity.downloadService);
    }

    @Test
    public void firstBackPopsAndLaterBacksGoHome() {
        MainActivity activity = StartApp.launch().get();
        activity.onBackPressed();
        StartApp.idleFor(100);
        assertTrue(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void indicatorOpensAndClosesTheDrawer() {
        MainActivity activity = StartApp.launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.drawer_indicator).performClick();
        drawFrames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.drawer_indicator).performClick();
        drawFrames(activity);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    /** The drawer slides as the screen is drawn, frame by frame, as on a device. */
    private static void drawFrames(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            StartApp.idleFor(16);
            root.draw(canvas);
        }
    }
}
