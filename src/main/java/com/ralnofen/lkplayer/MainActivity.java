/*
 * Hosts the app's main shell: a fragment container switched from a side drawer, a mini "now
 * playing" card and a banner ad, plus the media player and download services it starts and binds
 * through two static connections that fill shared inherited fields. Playback, metadata, download
 * and audio-session events arrive as broadcasts on the PlaybackStatus receiver, registered between
 * onStart and onStop, which passes them to this activity's MusicStateListener, DownloadListener
 * and AudioSessionChangedListener methods; those forward each event to the fragments added through
 * the set...Listener methods. Screen changes go through ReplaceFragment, which names each
 * back-stack entry after the fragment's class. Network calls (token registration, a verification
 * post and song-status updates) go through NetworkRequest, the last two inside AsyncTasks.
 * Rewarded-ad callbacks show a loaded video unless a static flag says one is already showing.
 */
package com.ralnofen.lkplayer;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnofen.lkplayer.common.ui.CircularImageView;
import com.ralnofen.lkplayer.common.ui.DrawerArrowDrawable;
import com.ralnofen.lkplayer.common.ui.DrawerListAdapter;
import com.ralnofen.lkplayer.common.ui.MasterActivity;
import com.ralnofen.lkplayer.common.util.InternetStatus;
import com.ralnofen.lkplayer.common.util.NetworkRequest;
import com.ralnofen.lkplayer.common.util.Utils;
import com.ralnofen.lkplayer.equalizer.AudioSessionChangedListener;
import com.ralnofen.lkplayer.equalizer.EqualizerFragment;
import com.ralnofen.lkplayer.fragment.AboutUs;
import com.ralnofen.lkplayer.fragment.FeedBack;
import com.ralnofen.lkplayer.fragment.LocalMusicFragment;
import com.ralnofen.lkplayer.fragment.LyricsDialogFragment;
import com.ralnofen.lkplayer.fragment.Share;
import com.ralnofen.lkplayer.fragment.Streaming;
import com.ralnofen.lkplayer.helpers.DownloadListener;
import com.ralnofen.lkplayer.helpers.MusicStateListener;
import com.ralnofen.lkplayer.helpers.StorageUtil;
import com.ralnofen.lkplayer.model.NavDrawerItem;
import com.ralnofen.lkplayer.model.SubCategoryModel;
import com.ralnofen.lkplayer.service.DownloadService;
import com.ralnofen.lkplayer.service.MediaPlayerService;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity extends MasterActivity implements MusicStateListener, DownloadListener, AudioSessionChangedListener, RewardedVideoAdListener {

    /**
     * Request code given to the Play Services error dialog in checkPlayServices; onActivityResult
     * has no case for it, so that result only reaches the superclass.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the editor launched in startRingdroidEditor; onActivityResult matches on it
     * to pass the editor's result on.
     */
    private static final int REQUEST_CODE_EDIT = 1;
    /**
     * Action of the broadcast sent in onDestroy just before the download service is unbound.
     */
    public static final String Broadcast_STOP_DOWNLOADING = "com.goldenant.bhaktisangrah.StopDownload";
    /**
     * Set from the application context only on the online path of onCreate, then sent as
     * package_name by the verification task.
     */
    public static String PACKAGE_NAME;
    /**
     * Static, so the guard in onRewardedVideoAdLoaded is shared by every instance of this activity
     * in the process; it is set while a video shows and cleared when one closes, completes or
     * fails to load.
     */
    private static boolean isVideoAdShowing = false;
    private final FragmentManager fragmentManager = getSupportFragmentManager();
    public static final ArrayList<SubCategoryModel> downloadQueue = new ArrayList<>();
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.goldenant.bhaktisangrah.PlayNewAudio";
    /**
     * Toggles playback from the mini player and switches the icon at once from the action taken
     * rather than waiting for a status broadcast; taps do nothing until the service connection has
     * set player.
     */
    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                if (isPlaying()) {
                    pauseSong();
                    setPlayPauseIcon(false);
                } else {
                    startPlaying();
                    setPlayPauseIcon(true);
                }
            }
        }
    };
    /**
     * Opens the full Streaming screen for the saved queue, passing the stored mode, list and index
     * plus an isFrom marker naming the mini player as the source; when no queue has been saved the
     * tap does nothing.
     */
    private final View.OnClickListener playingCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment mFragment = new Streaming();
            StorageUtil storage = new StorageUtil(getApplicationContext());
            ArrayList<SubCategoryModel> arrayList = storage.loadAudio();
            if (arrayList != null) {
                Bundle bundle = new Bundle();
                bundle.putString("isFrom", "CATEGORY_MINI_PLAYER");
                bundle.putInt("mode", storage.loadMode());
                bundle.putSerializable("data", storage.loadAudio());
                bundle.putInt("position", storage.loadAudioIndex());
                mFragment.setArguments(bundle);
                ReplaceFragment(mFragment);
            }
        }
    };
    /**
     * Handles the reply to the registration request sent by getGCMCallRequest; it only logs the
     * reply's msg field, and network errors are dropped.
     */
    private final NetworkRequest.NetworkRequestCallback GCMCallback = new NetworkRequest.NetworkRequestCallback() {

        @Override
        public void OnNetworkResponseReceived(JSONObject jobj) {
            try {
                Log.d("GCM Message. ", jobj.getString("msg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void OnNetworkErrorReceived(String msg) {
        }
    };
    private TextView title;
    private Typeface font;
    Button playList;
    private ImageButton lyricsIcon, equalizerIcon;
    private CircularImageView mAlbumArt;
    private TextView mTitle;
    private TextView mArtist;
    private SeekBar mSeekBar;
    private ProgressBar mProgress;
    private ImageView mPlayPause;
    private View playPauseWrapper;
    private DrawerListAdapter adapter;
    private AdView mAdView;
    private ImageView imageView;
    private Context mContext;
    private ListView mDrawerList;
    private Resources resources;
    /**
     * Latest drawer slide fraction, from 0 when closed to 1 when fully open, passed to the arrow
     * drawable.
     */
    private float offset;
    /**
     * Whether the indicator arrow is drawn flipped; onDrawerSlide changes it only near either end
     * of a slide.
     */
    private boolean flipped;
    private View nowPlayingCard;
    public ImageButton drawer_back;
    private RelativeLayout topContainer;
    private View rootView;
    private String reg_id;
    private String[] navMenuTitles;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private TypedArray navMenuIcons;
    /**
     * Counts back presses that popped the back stack; onBackPressed reads it to choose between
     * popping and going to the home screen.
     */
    private long backpress;
    private int overflowcounter = 0;
    private Intent playerIntent;
    private Intent downloadIntent;
    private String register_id;
    private RewardedVideoAd mRewardedVideoAd;
    private DrawerLayout drawer;
    public ImageButton action_search;
    private DrawerArrowDrawable drawerArrowDrawable;
    Context context;
    LinearLayout lla;
    Button music;
    private static Intent equilizerIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The home fragment is requested right after the layout is set, since ReplaceFragment
        // needs only the fragment_container view from it.
        ReplaceFragment(new LocalMusicFragment());
        Fabric.with(this, new Crashlytics());
        MobileAds.initialize(this, getString(R.string.app_id));


        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // Starting the service before binding keeps it running after the activity unbinds, until
        // stopSelf in onDestroy; the check on the shared serviceBound flag skips both steps when a
        // binding is already recorded.
        if (playerIntent == null && !serviceBound) {
            playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
            startService(playerIntent);
            serviceBound = bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Same start-then-bind pattern for downloads; the binder arrives later through
        // downloadServiceConnection, so downloadService is not set yet when this call returns.
        if (downloadIntent == null && !downloadServiceBound) {
            downloadIntent = new Intent(getApplicationContext(), DownloadService.class);
            startService(downloadIntent);
            downloadServiceBound = bindService(downloadIntent, downloadServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Built here but registered in onStart and unregistered in onStop.
        mPlaybackStatus = new PlaybackStatus(this);
        drawer = findViewById(R.id.drawer_layout);
        drawer_back = findViewById(R.id.drawer_back);
        action_search = findViewById(R.id.action_search);
         imageView = findViewById(R.id.drawer_indicator);

        mDrawerList = findViewById(R.id.drawer_content);
        resources = getResources();
        mContext = getApplicationContext();
        font = Typeface.createFromAsset(mContext.getAssets(), "ProximaNova-Light.otf");
        mAdView = findViewById(R.id.adView);

        nowPlayingCard = findViewById(R.id.now_playing_card);
        mPlayPause = findViewById(R.id.play_pause);
        playPauseWrapper = findViewById(R.id.play_pause_wrapper);
        playPauseWrapper.setOnClickListener(mPlayPauseListener);
        mProgress = findViewById(R.id.song_progress_normal);
        lyricsIcon = findViewById(R.id.lyrics);
        equalizerIcon = findViewById(R.id.equalizer);
        mTitle = findViewById(R.id.title);
        mArtist = findViewById(R.id.artist);
        mAlbumArt = findViewById(R.id.album_art_nowplayingcard);
        topContainer = findViewById(R.id.topContainer);
        nowPlayingCard.setOnClickListener(playingCardClickListener);

        // The indicator's drawable is morphed by onDrawerSlide below, which feeds it the slide
        // offset and the flip state.
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(ContextCompat.getColor(mContext, R.color.iconPrimaryColor));
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_search_white);
        // MULTIPLY multiplies each channel of the white icon by the tint color, so white pixels
        // take the tint exactly and transparent pixels stay transparent.
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.iconPrimaryColor), PorterDuff.Mode.MULTIPLY));
        action_search.setImageDrawable(drawable);

        Drawable backdrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_back);
        backdrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.iconPrimaryColor), PorterDuff.Mode.MULTIPLY));
        drawer_back.setImageDrawable(backdrawable);

        lyricsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceFragment(new LyricsDialogFragment());
            }
        });
        // The equalizer screen opens only while something is playing and the service reports a
        // session id other than SESSION_ID_NOT_SET; otherwise the tap is ignored.
        equalizerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && isPlaying()) {
                    if (player.getAudioSessionId() != MediaPlayerService.SESSION_ID_NOT_SET)
                    {
                        ReplaceFragment(EqualizerFragment.newInstance());
                    }
                }
            }
        });
        imageView.setImageDrawable(drawerArrowDrawable);
        title = findViewById(R.id.title_text);
        title.setTypeface(font);

        title.setText(R.string.home_page);
        // Locked closed, the drawer can't be opened by swiping; only the openDrawer call in the
        // indicator's click listener below opens it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mDrawerList.setItemChecked(0, true);

        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_title);
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        navDrawerItems = new ArrayList<>();
        // Titles and icons come from two parallel resource arrays read at the same index, and
        // getResourceId yields -1 when an icon entry is missing; only the first five entries are
        // used.
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
// Recycle the typed array
        navMenuIcons.recycle();

        drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // Between the two thresholds flipped keeps its last value, so the arrow keeps its
                // direction for the whole slide; closing from 1.0, for example, stays flipped
                // until the offset reaches 0.005.
                offset = slideOffset;

                // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                if (slideOffset >= .995) {
                    flipped = true;
                    drawerArrowDrawable.setFlip(flipped);

                } else if (slideOffset <= .005) {
                    flipped = false;
                    drawerArrowDrawable.setFlip(flipped);
                }

                drawerArrowDrawable.setParameter(offset);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        // Each position maps to one of the five drawer items built above; position 2 opens the
        // store page through rate instead of a fragment, and the drawer closes after any click.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        ReplaceFragment(new LocalMusicFragment());
                        break;
                    case 1:
                        ReplaceFragment(new Share());
                        break;
                    case 2:
                        rate(mContext);
                        break;
                    case 3:
                        ReplaceFragment(new FeedBack());
                        break;
                    case 4:
                        ReplaceFragment(new AboutUs());
                        break;
                    case 6:
                        rate(mContext);
                        break;
                    case 9:
                        startActivity(new Intent(MainActivity.this,USBActivity.class));
                        break;
                }
                drawer.closeDrawers();
            }
        });

        adapter = new DrawerListAdapter(this, navDrawerItems);
        mDrawerList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Popping the last entry leaves the container empty, so the activity finishes instead of
        // showing a blank screen.
        getSupportFragmentManager().
                addOnBackStackChangedListener(
                        new FragmentManager.OnBackStackChangedListener() {
                            public void onBackStackChanged() {
                                Log.d("MainActivity", "BackStack count::" + fragmentManager.getBackStackEntryCount());
                                if (fragmentManager.getBackStackEntryCount() == 0) {
                                    finish();
                                }
                            }
                        });

        // Token creation and registration run only when Play Services is usable and the device is
        // online, and createToken has to come first because getGCMData reads the token back from
        // preferences; when the Play Services check fails, isInternet is not refreshed here and
        // keeps its earlier value for the check below.
        if (checkPlayServices()) {

            isInternet = InternetStatus.isInternetOn(this);
            if (isInternet) {
                createToken();
                getGCMCallRequest();
            }

        }
        if (isInternet) {

            PACKAGE_NAME = getApplicationContext().getPackageName();
            verifyPurchaseCode();
            Log.i("code", PACKAGE_NAME);
        } else {
            setVerifyP(1);
        }

        // Only on a fresh start; after recreation the fragment manager restores the earlier
        // fragments and back stack by itself.
        if (savedInstanceState == null) {
           ReplaceFragment(new LocalMusicFragment());
        }


    }

    /**
     * Returns false when there is no active network, so a null NetworkInfo never reaches
     * isAvailable or isConnected.
     */
    private static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * Opens this package's store listing through a market URI, or shows a toast when offline;
     * FLAG_ACTIVITY_NEW_TASK is needed because callers pass the application context, which has no
     * task of its own to start an activity in.
     */
    private static void rate(Context context) {
        if (isNetConnected(context)) {
            final String appName = context.getPackageName();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Toast.makeText(context, context.getString(R.string.plz_enable_wifi_or_data_from_settings), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds a plain-text email of labeled name, mobile and feedback lines addressed to the
     * company_mail string and lets the user pick a mail app in a chooser; NEW_TASK on both intents
     * lets a non-activity context launch it, and offline it only shows a toast.
     */
    public static void feedback(Context context, String user_name, String user_mobile, String user_feedback, String app_name) {
        if (isNetConnected(context)) {
            String message = context.getString(R.string.name_) + user_name + "\n" + context.getString(R.string.mobile_) + user_mobile + "\n" + context.getString(R.string.disc_) + user_feedback;
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.company_mail)});
            email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_for) + " " + app_name);
            email.putExtra(Intent.EXTRA_TEXT, message);
            context.startActivity(Intent.createChooser(email, "Send mail...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Toast.makeText(context, context.getString(R.string.plz_enable_wifi_or_data_from_settings), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The fragment's class name serves as both tag and back-stack name. If an entry with that name
     * exists, popBackStackImmediate with flags 0 pops everything above it and leaves that entry on
     * top, and the passed instance is dropped: with LocalMusicFragment, Share, FeedBack stacked,
     * ReplaceFragment(new Share()) pops FeedBack and shows the existing Share. Only when nothing
     * was popped and no fragment holds the tag is a replace pushed; commit is asynchronous, so it
     * runs later on the main thread.
     */
    public void ReplaceFragment(Fragment mfragment) {
        String strBackStackTag = mfragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(strBackStackTag, 0);
        if (!fragmentPopped && manager.findFragmentByTag(strBackStackTag) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.fragment_container, mfragment, strBackStackTag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(strBackStackTag);
            ft.commit();
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; a user-resolvable problem shows the Play
     * Services dialog and leaves the activity open, any other problem shows a toast and finishes
     * it, and both of those return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this, R.string.device_not_support_play_service, Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    private void savePrefs(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Subscribes to a messaging topic, reads the current token and saves it under the key that
     * loadPrefs reads; any exception is logged and the steps after it are skipped.
     */
    private void createToken() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("test");
            reg_id = FirebaseInstanceId.getInstance().getToken();
            Log.e("refreshedToken", "" + reg_id);
            savePrefs("Key_user_fcm_id", reg_id);
        } catch (Exception err) {
            Log.e("token error", err.toString());
            err.printStackTrace();
        }
    }

    /**
     * Posts the stored token and the device's ANDROID_ID; the reply is handled by GCMCallback.
     */
    private void getGCMCallRequest() {
        NetworkRequest gcmReg = new NetworkRequest(this);
        gcmReg.sendRequest("https://api.example/android/musicplayer/api/v1/gcm_register", getGCMData(), GCMCallback);
    }

    /**
     * gcm_id is read back from preferences rather than taken from reg_id, so it holds whatever
     * createToken last saved, or null if nothing was saved.
     */
    private List<NameValuePair> getGCMData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("deviceId", "" + deviceId);
        params.add(new BasicNameValuePair("gcm_id", loadPrefs()));
        params.add(new BasicNameValuePair("device_id", deviceId));

        return params;
    }

    /**
     * Also keeps the value in register_id; returns null when the key has never been written.
     */
    private String loadPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        register_id = prefs.getString("Key_user_fcm_id", null);
        return register_id;
    }

    @Override
    public void onBackPressed() {

        final FragmentManager manager = getSupportFragmentManager();
        Log.d("BackStackEntryCount", String.valueOf(manager.getBackStackEntryCount()));
        if (backpress >= 1) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        } else {
            manager.popBackStack();
            backpress = backpress + 1;
        }

    }

    @Override
    public void onDestroy() {
        //Disconnect from the service
        if (serviceBound && serviceConnection != null && player != null) {
            serviceBound = false;
            unbindService(serviceConnection);
            // stopSelf is needed because the service was also started, and unbinding alone does
            // not end a started service.
            player.stopSelf();
        }
        if (downloadServiceBound && downloadServiceConnection != null) {
            Intent intent1 = new Intent(Broadcast_STOP_DOWNLOADING);
            Log.e("ThreadPoolExecutor", "Broadcast_STOP_DOWNLOADING");
            mContext.sendBroadcast(intent1);
            downloadServiceBound = false;
            unbindService(downloadServiceConnection);

        }
        try {
            if (mPlaybackStatus != null)
                unregisterReceiver(mPlaybackStatus);
        } catch (Throwable ignore) {
            // the receiver may not have been registered
        }
        cancelNotification();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        // Empties the app's cache directory as the last step before the framework teardown.
        Utils.deleteCache(getCacheDir());
        super.onDestroy();
    }


    /**
     * Removes the media player's notification by its id.
     */
    private void cancelNotification() {
        // Fetches the manager into the inherited field each time before cancelling.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(MediaPlayerService.NOTIFICATION_ID);
    }

    @Override
    protected void onStart() {
        // The receiver is added here and removed in onStop, so broadcasts sent while the activity
        // is stopped are missed; onResume makes up for it in the mini player by rereading storage.
        // The seven actions match the branches in PlaybackStatus.onReceive.
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.goldenant.bhaktisangrah.UPDATE_SONG_STATUS");
        intentFilter.addAction("com.goldenant.bhaktisangrah.META_CHANGED");
        intentFilter.addAction("com.goldenant.bhaktisangrah.REFRESH");
        intentFilter.addAction("com.goldenant.bhaktisangrah.STOP_PROGRESS");
        intentFilter.addAction("com.goldenant.bhaktisangrah.trackerror");
        intentFilter.addAction("com.goldenant.bhaktisangrah.ACTION_DOWNLOAD_BROAD_CAST");
        intentFilter.addAction("com.goldenant.bhaktisangrah.REFRESH_AUDIO_SESSION_ID");
        registerReceiver(mPlaybackStatus, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mPlaybackStatus);
        super.onStop();
    }

    /**
     * A static connection has no link to any activity instance; it writes the inherited shared
     * fields player and serviceBound, so every instance sees the same player. Casting to
     * LocalBinder works only when the service runs in this process.
     */
    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing player makes the null checks in the click handlers skip playback calls
            // while the service is gone.
            player = null;
            serviceBound = false;
        }
    };

    /**
     * On disconnect only the bound flag is cleared; downloadService keeps its last reference.
     */
    private static final ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadServiceBound = false;
        }
    };

    /**
     * The activity itself is refused because the forwarding methods below would then call
     * themselves endlessly; null is ignored.
     */
    public void setMusicStateListenerListener(MusicStateListener mCallback) {
        if (mCallback == this) {
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        }

        if (mCallback != null) {
            mMusicStateListener.add(mCallback);
        }
    }

    /**
     * Same rule as the music-state setter: the activity itself is refused and null is ignored.
     */
    public void setAudioSessionListener(AudioSessionChangedListener mCallback) {
        if (mCallback == this) {
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        }

        if (mCallback != null) {
            mAudioSessionChangeListener.add(mCallback);
        }
    }

    public void removeMusicStateListenerListener(MusicStateListener listener) {
        if (listener != null) {
            mMusicStateListener.remove(listener);
        }
    }

    @Override
    public void restartLoader() {
        // Forwards to each registered fragment, skipping null entries.
        for (MusicStateListener listener : mMusicStateListener) {
            if (listener != null) {
                listener.restartLoader();
            }
        }
    }

    @Override
    public void stopProgressHandler() {
        for (MusicStateListener listener : mMusicStateListener) {
            if (listener != null) {
                listener.stopProgressHandler();
            }
        }
    }

    @Override
    public void onMetaChanged() {
        // updateBottomPlayer runs inside the loop, so the mini player is refreshed here only when
        // at least one listener is registered.
        for (MusicStateListener listener : mMusicStateListener) {
            if (listener != null) {
                updateBottomPlayer();
                listener.onMetaChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts are not received while the activity is stopped, so the mini player is rebuilt
        // from storage on every resume; the banner is hidden when offline.
        updateBottomPlayer();
        if (InternetStatus.isInternetOn(this)) {
            showAdView(true);
        } else {
            showAdView(false);
        }
    }

    /**
     * Shows the saved current song or hides the card when no queue is saved, the queue is empty or
     * the index is past its end; with three saved songs, index 1 shows the second song and index 3
     * hides the card.
     */
    private void updateBottomPlayer() {
        StorageUtil storage = new StorageUtil(getApplicationContext());
        ArrayList<SubCategoryModel> arrayList = storage.loadAudio();
        int index = storage.loadAudioIndex();
        int mode = storage.loadMode();

        if (arrayList == null) {
            nowPlayingCard.setVisibility(View.GONE);
        } else
        if (arrayList.size() > 0 && index < arrayList.size()) {
            SubCategoryModel songClass = arrayList.get(index);
            updateView(songClass, mode);
        }else{
            nowPlayingCard.setVisibility(View.GONE);
        }


    }

    /**
     * Mode 3 hides the lyrics button. Album art comes from the URL through Picasso when it starts
     * with http or the mode is 3, from the bundled thumbnail assets in mode 4, and otherwise from
     * decoding the value as a local file path, with Picasso as fallback when decoding returns
     * null; a null image in that last branch leaves the previous art in place.
     */
    private void updateView(SubCategoryModel songClass, int mode) {
        if (songClass == null) {
            nowPlayingCard.setVisibility(View.GONE);
            return;
        }
        lyricsIcon.setVisibility(mode == 3 ? View.GONE : View.VISIBLE);
        nowPlayingCard.setVisibility(View.VISIBLE);
        Log.e("update view", "UPDATE");
        mArtist.setText(songClass.getItem_description());
        mTitle.setText(songClass.getItem_name());
        String url = songClass.getItem_image();
        // && binds tighter than ||, so mode 3 takes this branch even when url is null.
        if (url != null && url.startsWith("http") || mode == 3) {
            Picasso.with(mContext).load(songClass.getItem_image()).placeholder(R.drawable.no_image).fit().into(mAlbumArt);
        } else if (mode == 4) {
            Picasso.with(mContext).load("file:///android_asset/thumbnail/" + songClass.getItem_image()).placeholder(R.drawable.no_image).fit().
                    into(mAlbumArt);

        } else {
            if (songClass.getItem_image() != null) {
                Bitmap myBitmap = BitmapFactory.decodeFile(songClass.getItem_image());
                if (myBitmap != null) {
                    mAlbumArt.setImageBitmap(myBitmap);
                } else {
                    Picasso.with(mContext).load(songClass.getItem_image()).placeholder(R.drawable.no_image).fit().into(mAlbumArt);
                }
            }

        }
        // The icon is updated only once the player reports it is prepared; before that it keeps
        // its current state.
        if (isPlayerPrepared()) {
            if (!isPlaying()) {
                mPlayPause.setImageResource(R.drawable.ic_play_arrow);
            } else {
                mPlayPause.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    /**
     * Loads the pause or play icon and tints it with the same MULTIPLY filter used for the toolbar
     * icons.
     */
    private void setPlayPauseIcon(boolean playing) {
        if (playing) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_pause);
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.iconPrimaryColor), PorterDuff.Mode.MULTIPLY));
            mPlayPause.setImageDrawable(drawable);
        } else {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow);
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.iconPrimaryColor), PorterDuff.Mode.MULTIPLY));
            mPlayPause.setImageDrawable(drawable);
        }
    }

    /**
     * Only hides the banner; passing true leaves its visibility as it is.
     */
    private void showAdView(boolean show) {
        if (!show) {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the other listener setters: the activity itself is refused and null is ignored.
     */
    public void setDownloadStateListener(DownloadListener listener) {
        if (listener == this) {
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        }
        if (listener != null) {
            mDownloadStateListener.add(listener);
        }
    }

    @Override
    public void onDownloadsBroadcastUpdate(SubCategoryModel songModel, int position) {
        // Forwards each download update to every registered listener, skipping null entries.
        for (DownloadListener progressListener : mDownloadStateListener) {
            if (progressListener != null) {
                progressListener.onDownloadsBroadcastUpdate(songModel, position);
            }
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Only logs the reward's type and amount.
        Log.e("onRewarded", "onRewarded! currency:" + reward.getType() + "  amount: " +
                reward.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Shows a toast and logs when the ad takes the user out of the app.
        Toast.makeText(this, "onRewardedVideoAdLeftApplication",
                Toast.LENGTH_SHORT).show();

        Log.e("VideoAd", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        isVideoAdShowing = false;
        Log.e("VideoAd", "onRewardedVideoAdClosed");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        isVideoAdShowing = false;
        Log.e("VideoAd", "onRewardedVideoAdFailedToLoad");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows the video as soon as it loads unless the static flag says one is showing; the flag
        // is set before show, so a second load callback in the meantime takes the else branch.
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded() && !isVideoAdShowing) {
            isVideoAdShowing = true;
            mRewardedVideoAd.show();
            Log.e("VideoAd", "onRewardedVideoAdLoaded");
        } else {
            Log.e("VideoAd", "onRewardedVideoAdLoaded----else");
        }

    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.e("VideoAd", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        // Also set here so a video started without passing through the loaded callback still
        // blocks another show.
        isVideoAdShowing = true;
        Log.e("VideoAd", "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoCompleted() {
        isVideoAdShowing = false;
        Log.e("VideoAd", "onRewardedVideoCompleted");

    }

    @Override
    public void sessionIdChanged(int sessionId) {
        // Forwards the new session id to every registered listener, skipping null entries.
        for (AudioSessionChangedListener listener : mAudioSessionChangeListener) {
            if (listener != null) {
                listener.sessionIdChanged(sessionId);
            }
        }
    }

    public void loadRewardedVideoAd() {
    }

    /**
     * Inner class, so it can call the activity's inherited helpers such as isSongCompleted and
     * player directly; events are forwarded through the weakly held activity and dropped once it
     * has been collected.
     */
    private final class PlaybackStatus extends BroadcastReceiver {

        private final WeakReference<MainActivity> mReference;

        public PlaybackStatus(MainActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MainActivity activity = mReference.get();
            if (activity != null) {
                if (action.equals("com.goldenant.bhaktisangrah.META_CHANGED")) {
                    activity.onMetaChanged();
                } else if (action.equals("com.goldenant.bhaktisangrah.UPDATE_SONG_STATUS")) {
                    // When the service reports that the track finished, the played song is
                    // reported to the server.
                    if (isSongCompleted()) {
                        requestSongStatusChange();
                    }
                } else if (action.equals("com.goldenant.bhaktisangrah.REFRESH")) {
                    activity.restartLoader();
                } else if (action.equals("com.goldenant.bhaktisangrah.REFRESH_AUDIO_SESSION_ID")) {
                    // Refreshes arriving before the service has a real session id are ignored.
                    if (player.getAudioSessionId() != MediaPlayerService.SESSION_ID_NOT_SET) {
                        activity.sessionIdChanged(player.getAudioSessionId());
                    }
                } else if (action.equals("com.goldenant.bhaktisangrah.STOP_PROGRESS")) {
                    activity.stopProgressHandler();
                } else if (action.equals("com.goldenant.bhaktisangrah.trackerror")) {
                    Toast.makeText(activity, context.getString(R.string.error_playing_track), Toast.LENGTH_SHORT).show();
                } else if (action.equals("com.goldenant.bhaktisangrah.ACTION_DOWNLOAD_BROAD_CAST")) {
                    // -1 marks a missing position extra; the update is forwarded only when both
                    // the position and the song model are present.
                    int position = intent.getIntExtra("com.goldenant.bhaktisangrah.EXTRA_POSITION", -1);
                    SubCategoryModel songModel = (SubCategoryModel) intent.getSerializableExtra("com.goldenant.bhaktisangrah.EXTRA_APP_INFO");
                    if (songModel != null && position !=-1 ) {
                        activity.onDownloadsBroadcastUpdate(songModel, position);
                    }
                }
            }
        }

        /**
         * Uses the played-audio index, not the current one, and reports with flag 1 only when
         * online and the index is in range; with two saved songs, index 2 is skipped and index 1
         * reports the second song's id.
         */
        private void requestSongStatusChange() {
            StorageUtil storage = new StorageUtil(getApplicationContext());
            ArrayList<SubCategoryModel> arrayList = storage.loadAudio();
            int playedAudioIndex = storage.loadPlayedAudioIndex();
            Log.e("playedAudioIndex", String.valueOf(playedAudioIndex));
            if (arrayList != null && !arrayList.isEmpty() && playedAudioIndex != -1) {
                if (playedAudioIndex < arrayList.size()) {
                    SubCategoryModel songModel = arrayList.get(playedAudioIndex);
                    String songId = songModel.getItem_id();
                    if (InternetStatus.isInternetOn(MainActivity.this)) {
                        updateSongStatus(songId, 1);
                    }
                }
            }
        }


    }


    public void verifyPurchaseCode() {

        // The request runs off the main thread inside the task below.
        verifyPurchaseCode verifyPurchaseCode = new verifyPurchaseCode(this);
        verifyPurchaseCode.execute();

    }

    /**
     * Posts purchase_code and package_name in the background; the reply's status is read but only
     * the reply is logged.
     */
    private class verifyPurchaseCode extends AsyncTask<Object, Void, Void> {
        private WeakReference<MasterActivity> activityReference;

        verifyPurchaseCode(MasterActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Object... objects) {
            NetworkRequest.NetworkRequestCallback callback = new NetworkRequest.NetworkRequestCallback() {
                @Override
                public void OnNetworkResponseReceived(JSONObject json) {
                    if (json != null) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(json.toString());
                            Integer status = jsonRootObject.optInt("status");
                            Log.e("verifySuccess", jsonRootObject.toString());
                        } catch (Exception err) {
                            Log.e("verifyError", err.toString());
                            err.printStackTrace();
                        }

                    }
                }

                @Override
                public void OnNetworkErrorReceived(String msg) {
                    Log.e("verifyError", "");
                }
            };
            // WeakReference.get returns null once the activity has been collected, and that null
            // is what the request receives as its context.
            NetworkRequest nr = new NetworkRequest(activityReference.get());
            List<NameValuePair> params = new ArrayList<>(2);
            params.add(new BasicNameValuePair("purchase_code", "YOUR_PURCHASE_CODE"));
            params.add(new BasicNameValuePair("package_name", PACKAGE_NAME));
            nr.sendRequest("https://api.example/android/musicplayer/api/v1/hackUserData", params, callback);
            return null;
        }

    }


    public void updateSongStatus(String songId, int flag) {
        Log.e("UPDATE_S_songId==>", "" + songId);
        // A new task per call with no result handling.
        new UpdateSongStatus(this, songId, flag).execute();
    }

    /**
     * Static nested, so the task holds no hidden reference to the activity; it posts item_id and
     * flag as a decimal string, e.g. 1 becomes "1".
     */
    private static class UpdateSongStatus extends AsyncTask<Object, Void, Void> {
        private WeakReference<MasterActivity> activityReference;
        final String songId;
        final int flag;


        UpdateSongStatus(MasterActivity context, String songId, int flag) {
            activityReference = new WeakReference<>(context);
            this.songId = songId;
            this.flag = flag;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Object... objects) {
            NetworkRequest.NetworkRequestCallback callback = new NetworkRequest.NetworkRequestCallback() {
                @Override
                public void OnNetworkResponseReceived(JSONObject json) {
                    if (json != null) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(json.toString());
                            Log.e("UPDATE_STATUS_API", json.toString());


                        } catch (Exception err) {
                            Log.e("UPDATE_STATUS_API", err.toString());
                            err.printStackTrace();
                        }

                    }
                }

                @Override
                public void OnNetworkErrorReceived(String msg) {

                }
            };
            NetworkRequest nr = new NetworkRequest(activityReference.get());
            List<NameValuePair> params = new ArrayList<>(2);
            params.add(new BasicNameValuePair("item_id", songId));
            params.add(new BasicNameValuePair("flag", Integer.toString(flag)));

            nr.sendRequest("https://api.example/android/musicplayer/api/v1/update_song_status", params, callback);
            return null;
        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the editor request, RESULT_OK is copied into this activity's own result so a caller
        // that started it for a result receives the editor's data; a cancel returns without
        // changes.
        switch (requestCode) {
            case REQUEST_CODE_EDIT:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                } else if (resultCode == RESULT_CANCELED) {
                    return;
                }
        }
    }

    /**
     * Does nothing for a null song. Otherwise pauses playback and removes the player's
     * notification first, then opens the editor activity named explicitly with ACTION_EDIT on the
     * song's item_file parsed as a URI; the result comes back to onActivityResult under
     * REQUEST_CODE_EDIT, and a failed launch is only logged.
     */
    public void startRingdroidEditor(SubCategoryModel songModel) {
        if (songModel != null){
            if (serviceBound && isPlaying())
            {
                pauseSong();
                player.cancelNotification();
            }

            Intent intent = getIntent();
            // getIntent is the intent that started this activity; its action is checked for null
            // before the comparison, and the outcome is passed to the editor as an extra.
            boolean was_get_content_intent =
                    intent.getAction() != null
                            && intent.getAction().equals(Intent.ACTION_GET_CONTENT);

            String filename = songModel.getItem_file();

            try {
                Intent intent1 = new Intent(Intent.ACTION_EDIT, Uri.parse(filename));
                intent1.putExtra("was_get_content_intent", was_get_content_intent);
                intent1.setClassName(
                        "com.goldenant.bhaktisangrah",
                        "com.goldenant.bhaktisangrah.ringtone.RingEditorActivity");
                startActivityForResult(intent1, REQUEST_CODE_EDIT);
            } catch (Exception e) {
                Log.e("Ringdroid", "Couldn't start editor");
            }
        }
    }
}
