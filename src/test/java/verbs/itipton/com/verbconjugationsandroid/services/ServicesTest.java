/*
 * Robolectric tests that start the free app as a user would and check the services around its
 * screens: the about and more-apps links, the drawer, the upgrade and rewarded-ad dialog, banner
 * and interstitial ads, the child-directed ad tag, the consent form, remote config defaults, crash
 * logging and upgrade notes. Each test launches the index, acts through clicks, drawer taps and
 * dialog buttons, and reads the outcome from the next started intent, the latest alert dialog, a
 * count of ad views in a view tree, or long values in the app's settings. Several tests move those
 * stored timestamps to put the app on either side of a time limit.
 */
package verbs.itipton.com.verbconjugationsandroid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import verbs.itipton.com.verbconjugationsandroid.AboutActivity;
import verbs.itipton.com.verbconjugationsandroid.AppTestBase;
import verbs.itipton.com.verbconjugationsandroid.ConjugationsActivity;
import verbs.itipton.com.verbconjugationsandroid.IndexActivity;
import verbs.itipton.com.verbconjugationsandroid.MoreAppsActivity;
import verbs.itipton.com.verbconjugationsandroid.R;
import verbs.itipton.com.verbconjugationsandroid.SettingsActivity;
import verbs.itipton.com.verbconjugationsandroid.VerbContentProvider;
import verbs.itipton.com.verbconjugationsandroid.fragments.IndexFragment;

/**
 * The free edition's services, run as a user does: about, more apps, drawer, upgrade, rewarded ad, ads,
 * consent, remote config, analytics and crash log, upgrade notes.
 */
public class ServicesTest extends AppTestBase {
    /**
     * Package name of the paid edition, used both to fake its installation and to check its store
     * link.
     */
    private static final String PRO = "com.example.spanishverbs.pro";
    /**
     * Milliseconds in a day (86,400,000) and in a minute (60,000), used to shift the stored
     * timestamps.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L, MINUTE = 60 * 1000L;

    @Test
    public void aboutOpensTheAppPageAndTheSupportMailWithTheDeviceDetails() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String url = "https://play.google.com/store/apps/details?id=com.example.spanishverbs";
        // The link view, or its nearest clickable parent, is clicked, and the started intent's
        // data must be that same link.
        click(screen(about), url);
        assertEquals(url, opened(about).getDataString());

        click(screen(about), "support@example.com");
        Intent mail = opened(about);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The support mail body must carry the device details and the app's version name and code.
        assertTrue(body, body.contains("Device: ") && body.contains("App: 3.10.1 (137)"));
    }

    @Test
    public void moreAppsListsTheSiblingsAndOpensTheStoreOrTheWebPage() throws Exception {
        start();
        MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        View screen = screen(moreApps);
        assertContains(texts(screen), "[English Verbs][Free][English Verbs Pro][Paid][French Verbs][Free]");
        // The more-apps screen holds exactly one banner.
        assertEquals(1, adViews(screen));

        tapRow(screen, "French Verbs");
        // With no app handling market links, the row opens the web store page; after
        // installStoreApp registers one, the same row opens a market link, so the choice is made
        // on each tap.
        assertEquals("http://play.google.com/store/apps/details?id=com.itipton.frenchverbs", opened(moreApps).getDataString());
        installStoreApp();
        tapRow(screen, "French Verbs");
        assertEquals("market://details?id=com.itipton.frenchverbs", opened(moreApps).getDataString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        IndexActivity index = start();
        DrawerLayout drawer = index.findViewById(R.id.drawer_layout);
        // Each pair is a drawer label and what it must start: an activity class name or, for the
        // privacy item, a web address.
        String[][] items = {{"More apps", MoreAppsActivity.class.getName()}, {"Settings", SettingsActivity.class.getName()},
                {"About", AboutActivity.class.getName()}, {"Privacy policy", "https://www.example.com/spanishverbs/privacy"}};
        for (String[] item : items) {
            drawerItem(index, item[0]);
            assertFalse(item[0], drawer.isDrawerOpen(GravityCompat.START));
            Intent intent = opened(index);
            // Compares the component's class name when the intent names one, and the data string
            // otherwise.
            assertEquals(item[1], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        drawerItem(index, "Upgrade to Pro");
        // Upgrade starts nothing: it closes the drawer and shows a dialog, so all three parts of
        // the condition must be false.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || opened(index) != null || !dialog().isShowing());
        assertContains(dialogTexts(), "[Upgrade to Pro (no ads)]");
    }

    @Test
    public void upgradeOpensTheProAppsStorePage() throws Exception {
        installStoreApp();
        IndexActivity index = start();
        drawerItem(index, "Upgrade to Pro");
        // The neutral button leads to the paid edition's store page, and with the store app
        // installed the link uses the market scheme.
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("market://details?id=" + PRO, opened(index).getDataString());
    }

    @Test
    public void anInstalledProAppIsOfferedOnceADay() throws Exception {
        PackageInfo pro = new PackageInfo();
        pro.packageName = PRO;
        shadowOf(context.getPackageManager()).installPackage(pro);
        ComponentName launcher = new ComponentName(PRO, PRO + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the paid package lets the app detect the paid
        // edition and start it.
        installActivity(launcher, filter);

        IndexActivity index = start();
        AlertDialog popup = dialog();
        assertContains(dialogTexts(), "[Spanish Verbs Pro is installed]");
        // The positive button of the notice launches the paid edition's launcher activity.
        press(popup, AlertDialog.BUTTON_POSITIVE);
        assertEquals(launcher, opened(index).getComponent());

        start();
        // A second start within a day shows no new dialog, so the latest dialog is still the same
        // object.
        assertSame(popup, dialog());
        // Moving the stored check back by a day and a minute crosses the once-a-day limit, so the
        // next start builds a new notice.
        store("last_pro_version_check", System.currentTimeMillis() - DAY - MINUTE);
        start();
        assertNotSame(popup, dialog());
        assertContains(dialogTexts(), "[Spanish Verbs Pro is installed]");
    }

    @Test
    public void watchingTheRewardedAdRemovesAdsForRewardAdDays() {
        IndexActivity index = start();
        assertEquals(1, adViews(screen(index)));
        drawerItem(index, "Upgrade to Pro");
        assertContains(dialogTexts(), "[Remove ads][Watch a short video to remove the ads for 7 days.]");
        long watched = System.currentTimeMillis();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        long until = stored("reward_ad_finish_timestamp");
        // The reward's end time is the watch time plus the reward days, with a minute of slack;
        // for example, a watch at time t must store about t + 604,800,000 ms.
        assertTrue(until - watched + " ms", Math.abs(until - watched - 7 * DAY) < MINUTE);
        // The banner leaves the current screen at once, without a restart.
        assertEquals(0, adViews(screen(index)));
        tapRow(screen(index), "hablar");
        // With ads removed, opening a verb shows no interstitial, so its time stays at stored's
        // default of 0.
        assertEquals(0, stored("last_ad_shown_time"));
        assertEquals(ConjugationsActivity.class.getName(), opened(index).getComponent().getClassName());

        IndexActivity again = start();
        assertEquals(0, adViews(screen(again)));
        drawerItem(again, "Upgrade to Pro");
        // While the reward lasts, the dialog offers only the paid upgrade.
        assertContains(dialogTexts(), "[Upgrade to Pro][Upgrade to Pro (no ads)]");
        // An end time a minute in the past expires the reward, so the next start shows a banner
        // again.
        store("reward_ad_finish_timestamp", System.currentTimeMillis() - MINUTE);
        assertEquals(1, adViews(screen(start())));
    }

    @Test
    public void bannersLoadInTheListsTheConjugationTabsAndTheExamples() {
        IndexActivity index = start();
        IndexFragment tabs = (IndexFragment) index.getSupportFragmentManager().findFragmentById(R.id.list);
        for (String tab : new String[]{"Favourites", "History", "Verbs"}) {
            click(screen(index), tab);
            // Each selected tab gets a second on the main looper to load, then must hold exactly
            // one banner in its own fragment view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(tab, 1, adViews(tabs.getCurrentFragment().requireView()));
        }
        tapRow(screen(index), "hablar");
        // Robolectric records started activities without creating them, so the verb screen is
        // built from the intent the row started.
        ConjugationsActivity verb = Robolectric.buildActivity(ConjugationsActivity.class, opened(index)).setup().get();
        idle();
        // Only at least one banner is required on the verb screen.
        assertTrue(adViews(screen(verb)) >= 1);
        shadowOf(verb).clickMenuItem(R.id.menu_example_sentences);
        idle();
        DialogFragment examples = (DialogFragment) verb.getSupportFragmentManager().findFragmentByTag("ExampleSentencesListFragment");
        // The example sentences dialog holds exactly one banner in its own window.
        assertEquals(1, adViews(examples.requireDialog().getWindow().getDecorView()));
    }

    @Test
    public void anInterstitialShowsBeforeAVerbAtMostEveryTenMinutes() {
        IndexActivity index = start();
        long before = System.currentTimeMillis();
        tapRow(screen(index), "hablar");
        // The first tap shows an interstitial and stamps its time, and the verb is still opened.
        assertTrue(stored("last_ad_shown_time") >= before);
        assertEquals("hablar", opened(index).getStringExtra("selectedVerbLanguage"));
        // Only one verb intent was started, because opened consumes it and none is left.
        assertNull(opened(index));

        long nineMinutesAgo = System.currentTimeMillis() - 9 * MINUTE;
        // Nine minutes after the last ad no interstitial shows, so the stamp is unchanged; eleven
        // minutes after, one shows and the stamp moves, which puts the limit between the two.
        store("last_ad_shown_time", nineMinutesAgo);
        tapRow(screen(index), "comer");
        assertEquals(nineMinutesAgo, stored("last_ad_shown_time"));
        assertEquals("comer", opened(index).getStringExtra("selectedVerbLanguage"));

        store("last_ad_shown_time", System.currentTimeMillis() - 11 * MINUTE);
        before = System.currentTimeMillis();
        tapRow(screen(index), "tener");
        assertTrue(stored("last_ad_shown_time") >= before);
        assertEquals("tener", opened(index).getStringExtra("selectedVerbLanguage"));
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void twoPanesShowNoInterstitial() {
        IndexActivity index = start();
        tapRow(screen(index), "hablar");
        // In two panes the verb opens beside the list with no interstitial stamp, and its forms
        // show in the same window.
        assertEquals(0, stored("last_ad_shown_time"));
        assertContains(texts(screen(index)), "hablo");
    }

    @Test
    public void adSettingsAreTaggedForAMinorOnly() {
        // Each row is a stored upper age, with -1 meaning none is stored, and the expected
        // child-directed tag: 1 for a minor, -1 otherwise.
        int[][] ageUpperAndTag = {{-1, -1}, {15, 1}, {20, -1}}; // no answer (unknown age), a minor, an adult
        for (int[] ageAndTag : ageUpperAndTag) {
            // Stored values carry over between rows, so the rows run from no answer up to the
            // adult, and each start must read the age again.
            if (ageAndTag[0] >= 0) {
                settings().edit().putInt("age_signals_age_upper", ageAndTag[0]).commit();
            }
            start();
            assertEquals(ageAndTag[1], MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        }
    }

    @Test
    public void consentFormShowsAtStartAndAgainFromTheSettingsButton() {
        SharedPreferences consent = context.getSharedPreferences("ump_stand_in", 0); // where the stand-in keeps the status
        IndexActivity index = start();
        // The first start has already shown the form, and the banner loads after it.
        assertEquals(3, consent.getInt("consent_status", 0)); // OBTAINED: the form was shown
        assertEquals(1, adViews(screen(index)));

        consent.edit().putInt("consent_status", 2).commit(); // REQUIRED, as when consent is to be asked again
        drawerItem(index, "Settings");
        // Settings was started for a result; its consent button finishes it, and handing that
        // result back makes the index show the form again.
        Intent open = shadowOf(index).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        click(screen(settings), "Change ad consent");
        assertTrue(settings.isFinishing());
        shadowOf(index).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        assertEquals(3, consent.getInt("consent_status", 0));
    }

    @Test
    public void remoteConfigDefaultsHoldBeforeAndAfterAFailedFetch() throws Exception {
        start();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // The minimum fetch interval is one hour.
        assertEquals(3600, config.getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds());
        // Polls up to 150 times, 100 ms apart (about 15 s), until the background fetch reports a
        // status.
        for (int i = 0; i < 150 && config.getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET; i++) {
            idle();
            Thread.sleep(100);
        }
        assertEquals(FirebaseRemoteConfig.LAST_FETCH_STATUS_FAILURE, config.getInfo().getLastFetchStatus());
        // After the failed fetch the values read are the app's defaults.
        assertTrue(config.getBoolean("is_eu_ad_popup") && config.getBoolean("is_interstitial_ads") && !config.getBoolean("is_native_ads"));
        assertEquals(7, config.getLong("reward_ad_days"));
        assertEquals("bottom", config.getString("collapsible_banner_pos"));
    }

    @Test
    public void analyticsAndTheCrashLogTakeTheAppsCalls() throws Exception {
        IndexActivity index = start();
        tapRow(screen(index), "hablar");
        Robolectric.buildActivity(ConjugationsActivity.class, opened(index)).setup();
        // The provider answers a query on an unknown column with null instead of throwing.
        assertNull(context.getContentResolver().query(VerbContentProvider.VERBS_URI, new String[]{"no_such_column"}, null, null, null));

        // Crashlytics writes the session's custom keys and logged exceptions to its files
        File sessions = new File(context.getFilesDir(), ".com.google.firebase.crashlytics.files.v2:com.example.spanishverbs/open-sessions");
        File session = new File("");
        // Polls up to 100 times, 100 ms apart, until the first open session folder holds both the
        // keys file and the first event file; session starts as an empty path and becomes the
        // first listed folder once the sessions folder exists.
        for (int i = 0; i < 100 && !(new File(session, "keys").exists() && new File(session, "event0000000000").exists()); i++) {
            Thread.sleep(100);
            session = sessions.exists() ? sessions.listFiles()[0] : session;
        }
        // The translation language key is recorded, with an empty value here.
        assertContains(Files.readString(new File(session, "keys").toPath()), "\"TranslationLanguage\":\"\"");
        assertTrue(new File(session, "event0000000000").exists());
    }

    @Test
    public void upgradeNotesShowOnceAfterAnUpgrade() throws Exception {
        // A stored last version of 136 makes this start an upgrade to 137, which shows that
        // version's notes and stores 137.
        settings().edit().putInt("LAST_INSTALL_VERSION", 136).commit();
        start();
        AlertDialog notes = dialog();
        WebView page = notes.findViewById(R.id.upgrade_web);
        // The notes page is an asset chosen by version code and language.
        assertEquals("file:///android_asset/index_137_en.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(context.getAssets().open("index_137_en.html").readAllBytes()).contains("version 3.10.1"));
        assertEquals(137, settings().getInt("LAST_INSTALL_VERSION", 0));
        press(notes, AlertDialog.BUTTON_POSITIVE);
        start();
        // After the notes are closed, a new start shows no dialog, so the latest dialog is still
        // the same one.
        assertSame(notes, dialog());
    }

    // helpers: start the app, find, tap and count what is on screen
    private long stored(String key) {
        // Reads a long from the app settings, with 0 when the key is unset, which the tests treat
        // as never happened.
        return settings().getLong(key, 0);
    }

    private void store(String key, long value) {
        settings().edit().putLong(key, value).commit();
    }

    private IndexActivity start() {
        // Each call builds a fresh index activity.
        return launchIndex().get();
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static Intent opened(Activity activity) {
        // Pops the next started intent, so each call consumes one, and returns null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        // The latest alert dialog shown by any screen, which may be one from an earlier start.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dialogTexts() { // title, message and buttons
        return texts(dialog().getWindow().getDecorView());
    }

    private static void assertContains(String text, String part) {
        assertTrue(text, text.contains(part));
    }

    private static void press(AlertDialog dialog, int button) {
        // Idles after the click, so work posted by the button runs before the caller checks it.
        dialog.getButton(button).performClick();
        idle();
    }

    private static int adViews(View view) {
        // Counts AdView instances in the whole tree, visible or not, including the given view
        // itself.
        int count = view instanceof AdView ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += adViews(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /** Clicks the view showing text, or the nearest of its parents that takes clicks. */
    private static void click(View root, String text) {
        View view = find(root, text);
        // Walks up the parents until one takes clicks, so the text may sit in a plain label inside
        // a clickable row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static void drawerItem(IndexActivity activity, String label) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so the item can be clicked at once.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        click(activity.findViewById(R.id.nav_view), label);
        // Twenty 50 ms steps (1 s) with computeScroll let the close slide finish, so isDrawerOpen
        // reports false afterwards.
        for (int frame = 0; frame < 20; frame++) { // the frames of the drawer's closing slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    private void installActivity(ComponentName activity, IntentFilter filter) throws Exception {
        // Adds the activity and its filter to the shadow package manager, so implicit intents
        // resolve to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** An app that opens market:// links, as Google Play does on a device. */
    private void installStoreApp() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit starts need the default category, so without it market links would still
        // resolve to nothing.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        installActivity(new ComponentName("com.android.vending", "com.android.vending.Store"), filter);
    }
}
