/*
 * Runs the app's main screen. It hosts the verb list and, on two-pane landscape layouts, a
 * conjugations pane; a chosen verb goes into that pane or into a new ConjugationsActivity. Ads are
 * run from here as well. Remote Config flags switch interstitials on, the UMP consent form is
 * requested when needed, and a rewarded ad grants ad-free days saved in preferences. onCreate sets
 * up the toolbar, drawer and result launcher, then fetches the config; once that completes it
 * stores the flags, asks for consent and requests an interstitial. When an interstitial is shown
 * before a verb, its close callback replays onVerbSelected from the saved selection fields.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.vungle.ads.VunglePrivacySettings;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.ExampleSentenceListBottomSheet;
import verbs.itipton.com.verbconjugationsandroid.fragments.IndexFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.NoVerbSelectedFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.VerbListFragment;
import verbs.itipton.com.verbconjugationsandroid.utils.AgeSignalsManager;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;
import verbs.itipton.com.verbconjugationsandroid.utils.NightModeTools;
import verbs.itipton.com.verbconjugationsandroid.utils.UpgradeUtils;

/**
 * List fragments report taps through OnVerbSelectedListener.onVerbSelected, and drawer taps arrive
 * through onNavigationItemSelected.
 */
public class IndexActivity extends BaseActivity implements VerbListFragment.OnVerbSelectedListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Details of the last selected verb. They are kept so displayVerbAfterInterstitial can reopen
     * it after an ad closes, and so displayExampleSentences can pass them to the sheet.
     */
    private String selectedVerbLanguage = null, selectedVerbTranslation = null;
    private boolean selectedVerbIsFavourite = false;
    /**
     * The loaded interstitial, or null. The load callback in requestInterstitial sets it; a failed
     * show and an earned reward clear it.
     */
    private InterstitialAd interstitial;
    /**
     * Copy of the is_interstitial_ads remote flag. It stays false until storeFirebaseVariables
     * runs, so requestInterstitial and shouldShowInterstitialBeforeShowingVerb do nothing before
     * then.
     */
    private boolean useInterstitialAds = false;
    /**
     * Set only between a successful load and the ad's dismissal or failure to show. Whether it is
     * null decides which dialog showUpgradeOptions builds.
     */
    private RewardedAd rewardedAd;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Both start at -1, meaning no verb has been selected yet.
     */
    private int selectedVerbIndex = -1;
    private long selectedVerbId = -1;
    /**
     * True between onResume and onPause; an interstitial is not shown while it is false.
     */
    private boolean isRunning;
    /**
     * Registered in onCreate before the activity starts, as registerForActivityResult requires. It
     * is launched from the settings drawer item.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;
    private ConsentInformation consentInformation;
    /**
     * Null until loadForm succeeds, so displayForm is a no-op before the first form has loaded.
     */
    private ConsentForm consentForm;
    private MenuItem shareItem;

    /**
     * onCreate and requestConsentIfNecessary both call initializeMobileAdsSdk; getAndSet lets only
     * the first call get past the check.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called with restartIfChanged false before super.onCreate and setContentView; the
        // settings result callback calls it again with true.
        setNightModeOption(false);

        super.onCreate(savedInstanceState);

        setTitle(R.string.app_name);
        setContentView(R.layout.activity_index);

        // On recreation, the restored fragment manager can still hold a conjugations fragment even
        // though this layout has no such container, for example after a rotation to portrait.
        // Pending transactions run first so findFragmentById can see it, and it is then removed
        // synchronously.
        if (savedInstanceState != null) {
            if (findViewById(R.id.conjugations) == null) {
                getSupportFragmentManager().executePendingTransactions();
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.conjugations);
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                }
            }
        }

        // Set up an instance of the ConsentInformation
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // When ads apply, the SDK starts here; the later call in requestConsentIfNecessary then
        // returns at once.
        if (AppUtils.shouldShowAds(this)) {
            initializeMobileAdsSdk();
        }

        // Only the child-directed tag is taken from the age-based configuration. It goes into a
        // new builder along with the test device list, and the built result replaces the global
        // MobileAds request configuration.
        RequestConfiguration requestConfiguration = AgeSignalsManager.configureRequestConfigurationForAge(this);
        RequestConfiguration.Builder requestConfigurationBuilder = new RequestConfiguration.Builder();
        requestConfigurationBuilder.setTagForChildDirectedTreatment(requestConfiguration.getTagForChildDirectedTreatment());
        List<String> testDeviceIds = Arrays.asList("0E8980C7E24B1B4F34ABC880FB3A6282");
        requestConfigurationBuilder.setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(requestConfigurationBuilder.build());

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Opening and closing the drawer are broadcast locally as "drawer-event" with a boolean
        // "open" extra, so receivers elsewhere in the app can react without a reference to this
        // activity.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                Intent intent = new Intent("drawer-event");
                intent.putExtra("open", true);
                LocalBroadcastManager.getInstance(IndexActivity.this).sendBroadcast(intent);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                Intent intent = new Intent("drawer-event");
                intent.putExtra("open", false);
                LocalBroadcastManager.getInstance(IndexActivity.this).sendBroadcast(intent);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Pro users lose the drawer's upgrade item here; the toolbar's upgrade item is hidden
        // separately in onCreateOptionsMenu.
        if (AppUtils.isPro(this)) {
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(false);
        }

        // Does something only in landscape: it puts in the placeholder pane and reopens any verb
        // carried in the intent extras.
        resetView();

        // Saves the current preference values as Crashlytics custom keys, so crash reports show
        // the user's settings.
        updateOptionsLogging();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("index_screen", bundle);

        // The flags are read once the XML defaults are stored, so until the fetch completes they
        // hold the defaults or the last activated values. The consent request and the first
        // interstitial request (onResume came before the flags) wait for them too.
        fetchFirebaseConfigValues().addOnCompleteListener(this, task -> {
            storeFirebaseVariables();
            requestConsentIfNecessary();
            requestInterstitial();
        });

        // Runs before UpgradeUtils.appInitialised in this method, so the upgrade check happens
        // first.
        displayUpgradeDialogIfNecessary();

        UpgradeUtils.appInitialised(this);

		// When settings report "changed", the selection extras are removed from the intent so that
		// resetView shows only the placeholder instead of reopening the old verb. The three
		// content URIs are notified so that observers of the lists reload, the tabs are refreshed,
		// and night mode is applied again with a restart allowed. Otherwise, a "personalised_ads"
		// result shows the consent form again, if one has been loaded.
		settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                Intent data = result.getData();
                if (data != null && data.getBooleanExtra("changed", false)) {
                    getIntent().removeExtra("selectedVerbId");
                    getIntent().removeExtra("selectedVerbPosition");
                    getIntent().removeExtra("selectedVerbLanguage");
                    getIntent().removeExtra("selectedVerbLocalised");
                    resetView();

                    // notifyChange with a null observer notifies every observer registered on the
                    // URI.
                    getContentResolver().notifyChange(VerbContentProvider.VERBS_URI, null);
                    getContentResolver().notifyChange(VerbContentProvider.FAVOURITES_URI, null);
                    getContentResolver().notifyChange(VerbContentProvider.HISTORY_URI, null);

                    IndexFragment fragment = (IndexFragment) getSupportFragmentManager().findFragmentById(R.id.list);
                    if (fragment != null) {
                        fragment.refreshTabs();
                    }
                    setNightModeOption(true);
                }
                else if (data != null && data.getBooleanExtra("personalised_ads", false)) {
                    displayForm();
                }
            }
        );

        // For non-pro builds, getPackageInfo throws when the named package is not installed, and
        // the catch leaves proInstalled false.
        boolean proInstalled = false;
        if (!AppUtils.isPro(this)) {
            try {
                getPackageManager().getPackageInfo("com.itipton.spanishverbs.pro", PackageManager.GET_ACTIVITIES);
                proInstalled = true;
            } catch (Exception e) {
                Log.i("TWC", "App not installed");
            }

            Log.i("VERBS", "IS installed: " + proInstalled);
        }
    }

    /**
     * The pro popup takes precedence. Consent is only requested when it was not shown, the
     * remote flag is on and consent is not already marked not required. The flag is read once
     * the XML defaults are stored, so it is the default or last activated value. The ads are
     * then set up if consent allows them.
     */
    private void requestConsentIfNecessary() {
        if (!AppUtils.isPro(this)) {
            // showProVersionPopupIfNecessary also records the check time each time it is called,
            // so it runs on every non-pro launch, even when no popup appears.
            if (!showProVersionPopupIfNecessary()) {
                // ask for ad consent where required
                if (FirebaseRemoteConfig.getInstance().getBoolean("is_eu_ad_popup")) {
                    // Only a stored NOT_REQUIRED status skips the update. Every other status,
                    // including OBTAINED, asks UMP to refresh its consent information first.
                    if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
                        consentInformation.requestConsentInfoUpdate(
                                this,
                                params,
                                () -> {
                                    // The consent information state was updated.
                                    // You are now ready to check if a form is available.
                                    if (consentInformation.isConsentFormAvailable()) {
                                        // loadForm shows the form only when, after loading, the
                                        // status is REQUIRED.
                                        loadForm();
                                    }
                                },
                                e -> {
                                    // Handle the error.
                                    String errorMessage = e.getMessage();
                                    Log.i("TAG", "Error: " + errorMessage);
                                }
                        );
                    }
                }
            }
        }

        // Consent is handled asynchronously, so this call does not wait for it; it returns at once
        // if onCreate already initialised the SDK.
        if (AppUtils.shouldShowAds(this)) {
            initializeMobileAdsSdk();
        }
    }

    /**
     * getAndSet returns the previous value. The first caller sees false and goes on, and every
     * later caller sees true and returns.
     */
    private void initializeMobileAdsSdk()
    {
        // Only initialise if not done already
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // Tell Vungle that GDPR applies to your user.
        VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");
        VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");

        // The completion listener is empty, and initRewardedAd runs right away without waiting for
        // initialisation to finish.
        new Thread(() -> {
            // Initialize the Mobile Ads SDK on a background thread
            MobileAds.initialize(this, initializationStatus -> {
            });
        }).start();

        initRewardedAd();
    }

    /**
     * Once the form is dismissed a new one is loaded, so a later call, such as the one from the
     * settings result, has a form to show. Because loadForm shows the form only when status is
     * REQUIRED, a form the user has already answered is not shown again without being asked for.
     */
    public void displayForm() {
        if (consentForm == null) {
            return;
        }
        consentForm.show(this,
                new ConsentForm.OnConsentFormDismissedListener () {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        loadForm();
                    }
                });
    }


    /**
     * On success the form is stored in consentForm and shown if consent is still REQUIRED. On
     * error nothing changes, so consentForm keeps any earlier form or stays null.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                loadedConsentForm ->
                {
                    consentForm = loadedConsentForm;
                    // The status is read again from UMP at callback time, not from the field
                    // captured earlier.
                    ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);

                    if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        displayForm();
                    }
                },
                formError -> {
                    // Handle the error
                }
        );
    }

    /**
     * Returns true only when AppUtils reports that it showed the popup. The time is written before
     * the comparison on every call, so the 24-hour window (24*60*60*1000 = 86,400,000 ms) is
     * counted from the last call. Example: a previous call at T and this one at T + 25 h gives a
     * gap above 86,400,000, so the popup check runs. On first run the stored default is 0, which
     * is always old enough.
     */
    private boolean showProVersionPopupIfNecessary() {
        final SharedPreferences preferences = getSharedPreferences(AppUtils.getPreferencesKey(this), MODE_PRIVATE);

        long lastProVersionCheck = preferences.getLong("last_pro_version_check", 0L);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_pro_version_check", System.currentTimeMillis());
        editor.apply();

        if (lastProVersionCheck < (System.currentTimeMillis() - 24*60*60*1000)) {
            return AppUtils.showProAppPopupIfInstalled(this);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;

        // Same stale-fragment removal as in onCreate, but without running pending transactions
        // first.
        if (findViewById(R.id.conjugations) == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.conjugations);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
        }
        // Runs on every resume, but it returns at once until the remote flag has set
        // useInterstitialAds.
        requestInterstitial();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    private void setNightModeOption(boolean restartIfChanged) {
        SharedPreferences preferences = getSharedPreferences(AppUtils.getPreferencesKey(this), MODE_PRIVATE);
        // The stored night mode value, or an empty string when none has been saved; NightModeTools
        // decides what that means.
        String nightModeLanguage = preferences.getString("night_mode_language", "");
        NightModeTools.setNightModeForApp(this, nightModeLanguage, restartIfChanged);
    }

    /**
     * Remote Config value for the number of ad-free days a reward grants. A value of 0 stops
     * initRewardedAd from loading any rewarded ad.
     */
    protected long getNumberOfRewardAdDays() {
        return FirebaseRemoteConfig.getInstance().getLong("reward_ad_days");
    }

    // initialise the rewarded ad
    protected void initRewardedAd() {
        // Nothing loads when ads are off or the reward day count is 0, so rewardedAd stays null
        // and showUpgradeOptions offers only the plain upgrade dialog.
        if (!AppUtils.shouldShowAds(this)) {
            return;
        }
        if (getNumberOfRewardAdDays() == 0) {
            return;
        }
        // The request is built from the age-based settings from AgeSignalsManager, the same as the
        // interstitial request.
        AdRequest adRequest = AgeSignalsManager.configureAdRequestForAge(this).build();

        RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("VERBS", loadAdError.toString());
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        // The content callback clears rewardedAd on dismissal or failure to show,
                        // so each loaded ad is offered only once.
                        rewardedAd.setFullScreenContentCallback(new RewardedAdContentListener());
                        Log.d("VERBS", "Ad was loaded.");
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the ones in resetView, see this intent
        // instead of the one that started the activity.
        setIntent(intent);
        long verbId = -1;
        String language = null;
        String translation = null;
        int itemPosition = -1;
        boolean isFavourite = false;
        // A VIEW intent takes its values from the URI's query parameters and keeps itemPosition at
        // -1. Example: "?id=42&favourite=1" gives verbId 42, isFavourite true and null language
        // and translation. Any other intent uses the selectedVerb* extras.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();

            if (data != null) {
                String verbIdStr = data.getQueryParameter("id");
                if (verbIdStr != null) {
                    // A non-numeric id leaves verbId at -1, so nothing is opened.
                    try {
                        verbId = Long.parseLong(verbIdStr);
                    } catch (NumberFormatException e) {
                        verbId = -1;
                    }
                }
                language = data.getQueryParameter("language");
                translation = data.getQueryParameter("localised");
                isFavourite = "1".equals(data.getQueryParameter("favourite"));
            }
        }
        else {
            verbId = intent.getLongExtra("selectedVerbId", -1);
            language = intent.getStringExtra("selectedVerbLanguage");
            translation = intent.getStringExtra("selectedVerbLocalised");
            itemPosition = intent.getIntExtra("selectedVerbPosition", -1);
            isFavourite = intent.getBooleanExtra("selectedVerbIsFavourite", false);
        }
        // -1 means that no id arrived, or that the URI id could not be parsed, so the current view
        // stays as it is.
        if (verbId == -1) {
            return;
        }

        onVerbSelected(itemPosition, verbId, language, translation, isFavourite);
    }

    /**
     * Upgrade works in any orientation. Email, SMS, copy, listen and example sentences are acted on
     * only in landscape. Only share reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_upgrade) {
            showUpgradeOptions();
        }
        else if (AppUtils.isLandscape(this)) {
            if (item.getItemId() == R.id.menu_email) {
                emailVerb();
            }
            else if (item.getItemId() == R.id.menu_sms) {
                sendSMS();
            }
            else if (item.getItemId() == R.id.menu_copy) {
                copyVerbToClipboard();
            }
            else if (item.getItemId() == R.id.menu_listen) {
                listenToInfinitive();
            }
            else if (item.getItemId() == R.id.menu_example_sentences) {
                displayExampleSentences();
            }
        }
        // This check comes after the if/else chain, so share works in any orientation, and its
        // action happens before true is returned.
        if (item.getItemId() == R.id.menu_item_share) {
            openShareOptions();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.index_menu, menu);

        // The searchable info is taken from this activity's own component, so search queries are
        // sent back to IndexActivity.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getApplicationContext(), IndexActivity.class)));

            searchView.setLayoutTransition(new LayoutTransition());
        }

        boolean isPro = AppUtils.isPro(this);
        MenuItem proItem = menu.findItem(R.id.menu_upgrade);
        // Upgrade is offered only to non-pro users; this matches the drawer item hidden in
        // onCreate.
        proItem.setVisible(!isPro);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The verb actions show only when the conjugations pane holds a real verb fragment. In
        // portrait no fragment is found, so they stay hidden there. onVerbSelected calls
        // invalidateOptionsMenu so that this runs again after the pane changes.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.conjugations);
        boolean shareEnabled = (fragment != null && !(fragment instanceof NoVerbSelectedFragment));

        MenuItem item = menu.findItem(R.id.menu_item_share);
        if (item != null) {
            item.setVisible(shareEnabled);
        }

        item = menu.findItem(R.id.menu_email);
        if (item != null) {
            item.setVisible(shareEnabled);
        }

        item = menu.findItem(R.id.menu_sms);
        if (item != null) {
            item.setVisible(shareEnabled);
        }

        item = menu.findItem(R.id.menu_copy);
        if (item != null) {
            item.setVisible(shareEnabled);
        }

        item = menu.findItem(R.id.action_favourite);
        if (item != null) {
            item.setVisible(shareEnabled);
        }

        item = menu.findItem(R.id.menu_example_sentences);
        if (item != null) {
            item.setVisible(shareEnabled);
        }
        return true;
    }

    private void resetView() {
        // The placeholder commit is queued before any onVerbSelected transaction, and fragment
        // transactions run in commit order, so a reopened verb replaces the placeholder and is not
        // replaced by it. In portrait nothing is done.
        if (AppUtils.isLandscape(this)) {
            Fragment newFragment = new NoVerbSelectedFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the conjugations view with this fragment
            transaction.replace(R.id.conjugations, newFragment);
            transaction.commit();

            long verbId = getIntent().getLongExtra("selectedVerbId", -1);
            // onVerbSelected removes these extras after it uses them, so a later reset shows only
            // the placeholder unless a new intent adds them again.
            if (verbId >= 0) {
                int itemPosition = getIntent().getIntExtra("selectedVerbPosition", -1);
                String language = getIntent().getStringExtra("selectedVerbLanguage");
                String translation = getIntent().getStringExtra("selectedVerbLocalised");
                boolean selectedVerbIsFavourite = getIntent().getBooleanExtra("selectedVerbIsFavourite", false);

                onVerbSelected(itemPosition, verbId, language, translation, selectedVerbIsFavourite);
            }
        }
    }

    /**
     * Fetches at most once an hour (3600 s). Defaults come from remote_config_defaults; the task
     * returned completes once they are stored. The flags are stored again only after a successful
     * fetch and activate.
     */
    private Task<Void> fetchFirebaseConfigValues() {
        // Get Remote Config instance.
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetch at most once an hour
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        // This task is not awaited; the settings are set asynchronously next to the defaults and
        // the fetch.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter values.
        Task<Void> defaultsSet = firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The listener is tied to the activity, so it is dropped if the activity stops before the
        // fetch finishes. On success the newly activated values are stored again.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            storeFirebaseVariables();
                        }
                    }
                });
        // The caller waits only for the defaults. The fetch result arrives separately through the
        // listener above.
        return defaultsSet;
    }

    private void storeFirebaseVariables() {
        // The native flag is only reported as an analytics user property; the interstitial flag is
        // also kept in useInterstitialAds. Each value is reported as "Y" or "N".
        boolean nativeAds = FirebaseRemoteConfig.getInstance().getBoolean("is_native_ads");
        useInterstitialAds = FirebaseRemoteConfig.getInstance().getBoolean("is_interstitial_ads");
        FirebaseAnalytics.getInstance(this).setUserProperty("is_native_ads", nativeAds ? "Y" : "N");
        FirebaseAnalytics.getInstance(this).setUserProperty("is_interstitial_ads", useInterstitialAds ? "Y" : "N");
    }

    private void updateOptionsLogging() {
        SharedPreferences preferences = getSharedPreferences(AppUtils.getPreferencesKey(this), MODE_PRIVATE);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // Each key uses the same default the preference getter uses, so unset settings are
        // reported with those defaults.
        crashlytics.setCustomKey("IncludeEnglish", preferences.getBoolean("include_translation", true));
        crashlytics.setCustomKey("TranslationLanguage", preferences.getString("translation_language", ""));
        crashlytics.setCustomKey("ShowTranslated", preferences.getBoolean("descriptions_translated", true));
        crashlytics.setCustomKey("ShowAudio", preferences.getBoolean("show_audio", true));
        crashlytics.setCustomKey("IncludeConjugations", preferences.getBoolean("include_conjugations", false));
        crashlytics.setCustomKey("SortByLang", preferences.getBoolean("sort_by_lang", true));
        crashlytics.setCustomKey("Locale", Locale.getDefault().toLanguageTag());
    }

    /**
     * This and the next three actions are sent to the ConjugationsFragment only when the pane
     * holds one. With the placeholder or no fragment, nothing happens.
     */
    public void emailVerb() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.conjugations);
        if (fragment != null && !(fragment instanceof NoVerbSelectedFragment)) {
            if (fragment instanceof ConjugationsFragment) {
                ((ConjugationsFragment) fragment).sendEmail();
            }
        }
    }

    public void sendSMS() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.conjugations);
        if (fragment != null && !(fragment instanceof NoVerbSelectedFragment)) {
            if (fragment instanceof ConjugationsFragment) {
                ((ConjugationsFragment) fragment).sendSms();
            }
        }
    }

    public void displayExampleSentences() {
        // The tab falls back to the indicative type when the pane has no fragment. The other
        // values come from the fields set by the last onVerbSelected, so with no selection the id
        // is -1.
        ConjugationsFragment fragment = (ConjugationsFragment) getSupportFragmentManager().findFragmentById(R.id.conjugations);

        ConjugationsFragment.ConjugationType selectedTab = ConjugationsFragment.ConjugationType.CONJUGATIONS_IND;
        if (fragment != null) {
            selectedTab = fragment.getCurrentConjugationType();
        }

        Bundle arguments = new Bundle();
        arguments.putLong("selectedVerbId", selectedVerbId);
        arguments.putLong("selectedVerbPosition", selectedVerbIndex);
        arguments.putString("selectedVerbLanguage", selectedVerbLanguage);
        arguments.putString("selectedVerbLocalised", selectedVerbTranslation);
        arguments.putBoolean("selectedVerbIsFavourite", selectedVerbIsFavourite);
        // The tab is passed as its toString text for the sheet to read.
        arguments.putString("selectedTab", selectedTab.toString());

        ExampleSentenceListBottomSheet examplesFragment = ExampleSentenceListBottomSheet.newInstance(arguments);
        examplesFragment.show(getSupportFragmentManager(), "verb_sheet");
    }

    public void copyVerbToClipboard() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.conjugations);
        if (fragment != null && !(fragment instanceof NoVerbSelectedFragment)) {
            if (fragment instanceof ConjugationsFragment) {
                ((ConjugationsFragment) fragment).copyVerbToClipboard();
            }
        }
    }

    public void listenToInfinitive() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.conjugations);
        if (fragment != null && !(fragment instanceof NoVerbSelectedFragment)) {
            if (fragment instanceof ConjugationsFragment) {
                ((ConjugationsFragment) fragment).listenToInfinitive();
            }
        }
    }

    public void openShareOptions() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.conjugations);
        if (fragment != null && !(fragment instanceof NoVerbSelectedFragment)) {
            if (fragment instanceof ConjugationsFragment) {
                ((ConjugationsFragment) fragment).openShareOptions();
            }
        }
    }

    /**
     * With a loaded rewarded ad, the dialog offers to watch it, to upgrade or to cancel; otherwise
     * it offers only upgrade or cancel. Every showing logs "upgrade" with "displayed", cancel logs
     * "no", and openProUpgradePage logs "yes".
     */
    private void showUpgradeOptions() {
        boolean isAmazon = AppUtils.isAmazon(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (rewardedAd != null) {
            builder.setTitle(R.string.reward_noads)
                    .setMessage(getString(R.string.reward_noads_message, getNumberOfRewardAdDays()))
                    .setPositiveButton(R.string.reward_watch_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            displayRewardedAd();
                        }

                    })
                    .setNeutralButton(R.string.upgrade_message, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openProUpgradePage();
                        }
                    })
                    .setNegativeButton(R.string.reward_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Bundle bundle = new Bundle();
                            bundle.putString("option", "no");
                            mFirebaseAnalytics.logEvent("upgrade", bundle);
                            dialog.dismiss();
                        }
                    });
        }
        else {
            builder.setTitle(R.string.upgrade_title)
                    .setMessage(R.string.upgrade_message)
                    .setPositiveButton(isAmazon ? R.string.upgrade_yes_kindle : R.string.upgrade_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openProUpgradePage();
                        }

                    })
                    .setNegativeButton(R.string.upgrade_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Bundle bundle = new Bundle();
                            bundle.putString("option", "no");
                            mFirebaseAnalytics.logEvent("upgrade", bundle);
                            dialog.dismiss();
                        }
                    });
        }

        builder.create()
                .show();

        Bundle bundle = new Bundle();
        bundle.putString("option", "displayed");
        mFirebaseAnalytics.logEvent("upgrade", bundle);
    }

    /**
     * The reward end time is now plus the remote day count. For example, 7 days gives a timestamp
     * one week from the moment the reward is earned. The loaded interstitial is dropped and the
     * tabs are refreshed afterwards so the ad-free state is applied.
     */
    private void displayRewardedAd() {
        // Pro users and a missing ad both return with nothing shown.
        if (AppUtils.isPro(this)) {
            return;
        }
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Handle the reward.
                Log.d("VERBS", "The user earned the reward.");

                long rewardNumberOfDays = getNumberOfRewardAdDays();

                GregorianCalendar rewardCalendar = new GregorianCalendar();
                // The long day count is narrowed to int before being added. GregorianCalendar.add
                // carries over into the next year, so 30 days added late in December ends in
                // January.
                rewardCalendar.add(Calendar.DAY_OF_YEAR, Long.valueOf(rewardNumberOfDays).intValue());

                SharedPreferences preferences = getSharedPreferences("com.example.sv", MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("reward_ad_finish_timestamp", rewardCalendar.getTimeInMillis());
                editor.apply();
                interstitial = null;

                IndexFragment fragment = (IndexFragment) getSupportFragmentManager().findFragmentById(R.id.list);
                if (fragment != null) {
                    fragment.refreshTabs();
                }
            }
        });
    }

    /**
     * Inner class, so it can clear the activity's rewardedAd field when the ad closes or fails to
     * show.
     */
    class RewardedAdContentListener extends FullScreenContentCallback {
        @Override
        public void onAdClicked() {
            // Called when the ad is clicked.
            Log.d("VERBS", "Ad was clicked.");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            // Set the ad reference to null so the ad isn't shown a second time.
            Log.d("VERBS", "Ad dismissed fullscreen content.");
            rewardedAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when ad fails to show.
            Log.e("VERBS", "Ad failed to show fullscreen content.");
            rewardedAd = null;
        }

        @Override
        public void onAdImpression() {
            // The ad recorded an impression.
            Log.d("VERBS", "Ad recorded an impression.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            Log.d("VERBS", "Ad showed fullscreen content.");
        }
    }

    private void openProUpgradePage() {
        Bundle bundle = new Bundle();
        bundle.putString("option", "yes");
        mFirebaseAnalytics.logEvent("upgrade", bundle);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store URL is used when some activity can handle it; otherwise the web URL is opened
        // instead.
        intent.setData(Uri.parse(AppUtils.getAppStoreURL(this)));
        if (!AppUtils.isIntentAvailable(this, intent)) {
            intent.setData(Uri.parse(AppUtils.getWebURL(this)));
        }
        AppUtils.safeStartActivity(this, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On devices whose Build.BRAND is "LGE", the menu key press is swallowed, and onKeyUp
        // opens the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(android.os.Build.BRAND)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(android.os.Build.BRAND)) {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onVerbSelected(int itemPosition, long verbId, String language, String verbLocalised, boolean isFavourite) {
        // The selection is saved before any ad check, so displayVerbAfterInterstitial can replay
        // these exact values once the ad closes.
        selectedVerbIndex = itemPosition;
        selectedVerbId = verbId;
        selectedVerbLanguage = language;
        selectedVerbTranslation = verbLocalised;
        selectedVerbIsFavourite = isFavourite;

        // When an ad is due, its time is saved, the ad is shown and the method returns without
        // opening the verb. The verb opens from the ad's dismiss or failure callback.
        if (interstitial != null && shouldShowInterstitialBeforeShowingVerb()) {
            saveInterstitialDisplayDate();

            interstitial.show(this);
            return;
        }

        if (getResources().getBoolean(R.bool.has_two_panes_landscape)) {
            // In two-pane mode a negative id opens nothing; the fields above still hold it.
            if (verbId < 0) return;

            invalidateOptionsMenu();

            // update the main content by replacing fragments
            Bundle arguments = new Bundle();
            arguments.putLong("selectedVerbId", verbId);
            arguments.putInt("selectedVerbPosition", itemPosition);
            arguments.putString("selectedVerbLanguage", language);
            arguments.putString("selectedVerbLocalised", verbLocalised);
            arguments.putBoolean("selectedVerbIsFavourite", isFavourite);

            // The extras are removed so that resetView, run after a settings change, does not
            // reopen this verb. The position extra stays in the intent.
            getIntent().removeExtra("selectedVerbId");
            getIntent().removeExtra("selectedVerbLanguage");
            getIntent().removeExtra("selectedVerbLocalised");
            getIntent().removeExtra("selectedVerbIsFavourite");

            ConjugationsFragment newFragment = new ConjugationsFragment();
            newFragment.setArguments(arguments);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Replace whatever is in the conjugations view with this fragment
            transaction.replace(R.id.conjugations, newFragment);

            transaction.commit();

            // The matching row is highlighted in the list tab currently shown, but only when that
            // tab is a VerbListFragment.
            IndexFragment indexFragment = (IndexFragment) getSupportFragmentManager().findFragmentById(R.id.list);
            if (indexFragment != null) {
                Fragment listFragment = indexFragment.getCurrentFragment();
                if (listFragment instanceof VerbListFragment) {
                    ((VerbListFragment) listFragment).setSelectedItemIndex(itemPosition);
                }
            }

            setTitle(
                    getString(
                            R.string.verb_conjugation_title,
                            language,
                            verbLocalised
                    )
            );

        }
        else {
            // In single-pane mode the title goes back to the app name and the verb opens in its
            // own activity.
            setTitle(R.string.app_name);
            // start a new activity
            Intent intent = IntentUtils.createVerbViewIntent(this, ConjugationsActivity.class, itemPosition, verbId, language, verbLocalised, isFavourite);
            startActivity(intent);
        }
    }

    private void displayUpgradeDialogIfNecessary() {
        // When no upgrade file is named for the current version, no dialog appears. Otherwise the
        // dialog's WebView shows that file from the app's assets.
        if (UpgradeUtils.hasAppBeenUpgraded(this)) {
            String upgradeFile = UpgradeUtils.getAppUpgradeFileForCurrentVersion(this);

            if (upgradeFile != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_upgrade, null, false);

                WebView web = view.findViewById(R.id.upgrade_web);
                web.loadUrl(String.format("file:///android_asset/%s", upgradeFile));

                builder.setView(view)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                builder.create().show();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Every branch except upgrade logs an "option" analytics event before it acts.
        if (id == R.id.nav_moreapps) {
            Bundle bundle = new Bundle();
            bundle.putString("moreapps", "displayed");
            mFirebaseAnalytics.logEvent("option", bundle);

            Intent intent = new Intent(this, MoreAppsActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_upgrade) {
            showUpgradeOptions();
        }
        else if (id == R.id.nav_settings) {
            Bundle bundle = new Bundle();
            bundle.putString("settings", "displayed");
            mFirebaseAnalytics.logEvent("option", bundle);

            Intent intent = new Intent(this, SettingsActivity.class);
            // Settings go through the launcher so that its result can refresh the view or show the
            // consent form again.
            settingsLauncher.launch(intent);
        }
        else if (id == R.id.nav_about_help) {
            Bundle bundle = new Bundle();
            bundle.putString("option", "displayed");
            mFirebaseAnalytics.logEvent("option", bundle);
            startActivity(new Intent(this, AboutActivity.class));
        }
        else if (id == R.id.nav_privacy) {
            Bundle bundle = new Bundle();
            bundle.putString("option", "privacy");
            mFirebaseAnalytics.logEvent("option", bundle);

            Uri webpage = Uri.parse(getString(R.string.privacy_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            AppUtils.safeStartActivity(this, intent);
        }

        // The drawer is closed for every item, and returning true marks the tapped item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Runs on every resume when interstitials are enabled and replaces any ad already held. On the
     * first resume useInterstitialAds still holds false, so onCreate requests again once the flags
     * are read. A different unit id is used while a debugger is attached.
     */
    private void requestInterstitial() {
        if (!AppUtils.shouldShowAds(this)) {
            return;
        }
        if (!useInterstitialAds) {
            return;
        }

        AdRequest adRequest = AgeSignalsManager.configureAdRequestForAge(this).build();

        // Load an interstitial ad, using the test ad unit id while debugging
        InterstitialAd.load(
            this,
            Debug.isDebuggerConnected() ? "ca-app-pub-3940256099942544/1033173712" : getString(R.string.interstitial_ad_unit_id),
        adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    // The close callbacks are set up as soon as an ad loads, so any ad that is
                    // shown will replay the chosen verb.
                    interstitial = ad;
                    initInterstitialClosedListener();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.i("VERB", loadAdError.getMessage());
                    interstitial = null;
                }
            }
        );
    }

    /**
     * A failed show drops the ad and opens the verb anyway, so the user's tap is not lost. A
     * normal dismissal opens the verb without clearing the field.
     */
    private void initInterstitialClosedListener() {
        if (interstitial == null) {
            return;
        }

        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                interstitial = null;
                displayVerbAfterInterstitial();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                displayVerbAfterInterstitial();
            }
        });
    }

    /**
     * Replays the last selection through onVerbSelected, which goes through the interstitial check
     * again.
     */
    private void displayVerbAfterInterstitial() {
        // display the verb the user selected
        onVerbSelected(selectedVerbIndex, selectedVerbId, selectedVerbLanguage, selectedVerbTranslation, selectedVerbIsFavourite);
    }

    private void saveInterstitialDisplayDate() {
        SharedPreferences preferences = getSharedPreferences("com.example.sv", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Written just before the ad is shown.
        editor.putLong("last_ad_shown_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * The cheap checks come first: pro status, the remote flag, then two-pane layouts, which never
     * show interstitials. The 10-minute gap is next, then whether the activity is in the
     * foreground, and last whether an ad has loaded.
     */
    private boolean shouldShowInterstitialBeforeShowingVerb() {
        if (AppUtils.isPro(this)) {
            // return early - don't save the date
            return false;
        }
        if (!useInterstitialAds) {
            return false;
        }
        // if showing two panes don't show
        if (getResources().getBoolean(R.bool.has_two_panes_landscape)) {
            return false;
        }

        final SharedPreferences preferences = getSharedPreferences(AppUtils.getPreferencesKey(this), MODE_PRIVATE);

        // With no stored time, the default is 600,000 ms ago, so the gap is about 600,000, which
        // is not below 600,000, and a first ad is allowed. Example: a stored time of T with now at
        // T + 300,000 gives 300,000 < 600,000, so no ad is shown.
        long adLastShownTime = preferences.getLong("last_ad_shown_time", System.currentTimeMillis() - 10*60*1000);

        if (System.currentTimeMillis() - adLastShownTime < 10 * 60 * 1000) {
            return false;
        }
        // don't show if the activity isn't in the foreground
        if (!isRunning) {
            return false;
        }

        return (interstitial != null);
    }
}
