/*
 * Robolectric tests of the app's calls to the local ApiServer and of NetworkRequest's error path.
 * Each test waits for the server's static records or for the callback instead of idling for a
 * fixed time.
 */
package com.ralnofen.lkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralnofen.lkplayer.common.util.NetworkRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import example.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
        ApiServer.gcmIds.clear();
        ApiServer.songReports.clear();
        ApiServer.refusedPurchases.clear();
    }

    @Test
    public void onlineStartRegistersTokenIsRefusedThePurchaseAndReportsTheSongsEnd() throws Exception {
        MainActivity activity = StartApp.play(0);
        // A second past the end of the first song, so its end has been reported.
        StartApp.idleFor(StartApp.SONG_LENGTH + 1000);
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        StartApp.waitFor(() -> ApiServer.gcmIds.containsKey(deviceId) && !ApiServer.refusedPurchases.isEmpty() && !ApiServer.songReports.isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ApiServer.gcmIds.get(deviceId));
        assertEquals(List.of(activity.getPackageName()), ApiServer.refusedPurchases);
        // One report entry, key "1" with the list ["1"], after one song has ended.
        assertEquals(Map.of("1", List.of("1")), ApiServer.songReports);
    }

    @Test
    public void offlineStartSendsNothingAndSetsVerifyP() throws Exception {
        StartApp.offline();
        MainActivity activity = StartApp.launch().get();
        // Gives background work a chance to run before the looper is drained.
        Thread.sleep(500);
        StartApp.idleFor(0);
        assertTrue(ApiServer.gcmIds.isEmpty() && ApiServer.refusedPurchases.isEmpty());
        // With no network, verifyP is expected to end at 1.
        assertEquals(1, activity.verifyP);
    }

    @Test
    public void failedReplyGoesToOnNetworkErrorReceived() throws Exception {
        List<String> errors = new ArrayList<>();
        new NetworkRequest(RuntimeEnvironment.getApplication()).sendRequest("https://api.example/android/musicplayer/api/v1/missing",
                new ArrayList<>(), new NetworkRequest.NetworkRequestCallback() {
                    @Override
                    public void OnNetworkResponseReceived(JSONObject jobj) {
                    }

                    @Override
                    public void OnNetworkErrorReceived(String msg) {
                        errors.add(msg);
                    }
                });
        StartApp.waitFor(() -> !errors.isEmpty());
        // A missing path answers 404, which arrives as the string form of an Exception.
        assertEquals(List.of("java.lang.Exception: HTTP 404"), errors);
    }
}
