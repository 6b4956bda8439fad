/*
 * Tests favourites and history by driving the index's tab lists, the conjugation screen's heart
 * action and the settings screen, then reading the results through VerbContentProvider's
 * favourites and history URIs. list, tap and verbIds are static and package-visible, and other
 * tests reuse them. tap returns the intent a row starts, and open builds a ConjugationsActivity
 * from that intent, which is the step that records history. After openSettings returns, callers
 * read the index from the controller again, because the old instance may have been replaced.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import verbs.itipton.com.verbconjugationsandroid.fragments.IndexFragment;
import verbs.itipton.com.verbconjugationsandroid.utils.IntentUtils;

/** Favourites and history, run from the verb list, the heart, the tabs and the settings. */
public class FavouritesHistoryTest extends AppTestBase {

    /**
     * Selects the tab, then finds its list fragment in the IndexFragment's child manager under the
     * tag "f" plus the tab index. In these tests tab 0 is the verbs, 1 the favourites and 2 the
     * history.
     */
    static ListView list(IndexActivity index, int tab) {
        ((TabLayout) index.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        idle();
        IndexFragment tabs = (IndexFragment) index.getSupportFragmentManager().findFragmentById(R.id.list);
        return ((ListFragment) tabs.getChildFragmentManager().findFragmentByTag("f" + tab)).getListView();
    }

    /** Taps a row of a tab's list, as a user does, and returns the intent it starts. */
    static Intent tap(IndexActivity index, int tab, int row) {
        ListView list = list(index, tab);
        // performItemClick is given the row's view, position and adapter id, as a real tap
        // supplies them.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        idle();
        // The started intent is taken from the application's shadow queue.
        return shadowOf(index.getApplication()).getNextStartedActivity();
    }

    private static ConjugationsActivity open(Intent intent) {
        // setup takes the activity through create, start and resume; idle then lets posted work
        // finish.
        ConjugationsActivity activity = Robolectric.buildActivity(ConjugationsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static int tapHeart(ConjugationsActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_favourite, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // an earlier snackbar leaves first
        idle();
        // The icon's source resource shows the new state: the filled heart after adding, the
        // border after removing.
        return shadowOf(toolbar.getMenu().findItem(R.id.action_favourite).getIcon()).getCreatedFromResId();
    }

    /**
     * Joins the verb._id column of every row at uri with spaces, in the given sort order (null
     * means the provider's default). No rows gives an empty string.
     */
    static String verbIds(Uri uri, String order) {
        StringBuilder ids = new StringBuilder();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"verb._id"}, null, null, order)) {
            while (c.moveToNext()) ids.append(ids.length() > 0 ? " " : "").append(c.getLong(0));
        }
        return ids.toString();
    }

    /** Drawer > Settings, clicks the given views, back, and hands the result to the index (which recreates itself). */
    private static SettingsActivity openSettings(ActivityController<IndexActivity> controller, int... clicks) {
        IndexActivity index = controller.get();
        ((NavigationView) index.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The settings screen is started for a result, so its intent is taken from the for-result
        // queue and used to build the activity.
        Intent intent = shadowOf(index).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        for (int id : clicks) settings.findViewById(id).performClick();
        idle();
        settings.getOnBackPressedDispatcher().onBackPressed();
        // The settings result code and intent are delivered to the index against the same request
        // intent, as the system does on return.
        shadowOf(index).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        return settings;
    }

    @Test
    public void heartTogglesTheFavouriteWhichTheFavouritesTabListsAndOpens() {
        // Row 2 of the verbs tab is hablar, whose id is 1 as the extras below confirm.
        ConjugationsActivity hablar = open(tap(launchIndex().get(), 0, 2));
        assertEquals(R.mipmap.ic_favorite_white, tapHeart(hablar));
        String screen = texts(hablar.getWindow().getDecorView());
        assertTrue(screen, screen.contains("[hablar added to favourites]"));

        // A new index is launched so the favourites tab loads the new row.
        ListView favourites = list(launchIndex().get(), 1);
        assertEquals("[hablar][to speak]", texts(favourites));
        assertEquals(View.VISIBLE, favourites.getChildAt(0).findViewById(R.id.verb_favourite).getVisibility());
        // The list's context is the index that owns it, so the tap can go through the same helper.
        Intent intent = tap((IndexActivity) favourites.getContext(), 1, 0);
        assertEquals(ConjugationsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("selectedVerbId", -1));
        assertEquals("hablar", intent.getStringExtra("selectedVerbLanguage"));
        assertEquals("to speak", intent.getStringExtra("selectedVerbLocalised"));
        assertTrue(intent.getBooleanExtra("selectedVerbIsFavourite", false));

        ConjugationsActivity again = open(intent);
        assertEquals(R.mipmap.ic_favorite_border_white, tapHeart(again));
        screen = texts(again.getWindow().getDecorView());
        assertTrue(screen, screen.contains("[hablar removed from favourites]"));
        // Removing the only favourite leaves the favourites table empty.
        assertEquals("", verbIds(VerbContentProvider.FAVOURITES_URI, null));
    }

    @Test
    public void openedVerbsAreListedOncePerVerbByDateOrByVerbAndOpenFromTheHistoryTab() {
        ActivityController<IndexActivity> controller = launchIndex();
        IndexActivity index = controller.get();
        for (int row : new int[]{4, 0, 1, 3, 1}) { // tener, comer, dormir, lavarse, dormir
            open(tap(index, 0, row));
            // The main looper is advanced five seconds after each open so that later opens sort as
            // newer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // Trace: the opens were tener 3, comer 2, dormir 4, lavarse 5, dormir 4. Newest first,
        // with one row per verb, gives dormir (kept at its second open), lavarse, comer, tener,
        // which is 4 5 2 3.
        assertEquals("4 5 2 3", verbIds(VerbContentProvider.HISTORY_URI, "timestamp desc"));
        // The history tab shows the same date order, each verb followed by its translation.
        assertEquals("[dormir][to sleep][lavarse][to wash oneself][comer][to eat][tener][to have]", texts(list(index, 2)));

        // Row 1 of the history tab is lavarse, and its intent carries not-favourite.
        Intent intent = tap(index, 2, 1);
        assertEquals(5L, intent.getLongExtra("selectedVerbId", -1));
        assertEquals("lavarse", intent.getStringExtra("selectedVerbLanguage"));
        assertEquals("to wash oneself", intent.getStringExtra("selectedVerbLocalised"));
        assertFalse(intent.getBooleanExtra("selectedVerbIsFavourite", true));

        // Tapping the alphabetical sort stores "verb" under settings_sort_history.
        openSettings(controller, R.id.settings_history_sort_alpha);
        assertEquals("verb", settings().getString("settings_sort_history", ""));
        // By the Spanish verb that the row shows first, not by its translation (to have before to sleep).
        assertEquals("[comer][to eat][dormir][to sleep][lavarse][to wash oneself][tener][to have]", texts(list(controller.get(), 2)));
    }

    @Test
    public void settingsClearTheHistoryAndTurningItOffHidesTheTabAndRecordsNothing() {
        ActivityController<IndexActivity> index = launchIndex();
        open(tap(index.get(), 0, 0));
        // Row 0 of the verbs tab is comer, id 2, which the open records.
        assertEquals("2", verbIds(VerbContentProvider.HISTORY_URI, null));

        SettingsActivity settings = openSettings(index, R.id.settings_history_clear);
        assertTrue(texts(settings.getWindow().getDecorView()).contains("[History cleared]"));
        assertEquals("", verbIds(VerbContentProvider.HISTORY_URI, null));

        open(tap(index.get(), 0, 0));
        // Turning history off also empties it: the entry from the open just above is gone.
        openSettings(index, R.id.settings_history_no);
        assertEquals("", verbIds(VerbContentProvider.HISTORY_URI, null));
        String screen = texts(index.get().getWindow().getDecorView());
        assertTrue(screen, screen.contains("[Verbs][Favourites]") && !screen.contains("[History]"));
        // With history off, opening a verb records nothing.
        open(tap(index.get(), 0, 0));
        assertEquals("", verbIds(VerbContentProvider.HISTORY_URI, null));
    }

    @Test
    public void historyKeepsTheNewestFiftyVerbs() {
        verbIds(VerbContentProvider.HISTORY_URI, null); // the provider installs the database
        // Sixty verbs with ids 100 to 159 are written directly into the database file. Each gets a
        // history row whose timestamp equals its id, so 159 is the newest of them.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("verbs58.db").getPath(), null, 0)) {
            for (int id = 100; id < 160; id++) {
                db.execSQL("INSERT INTO verb (_id, spanish, simplified_spanish, english) VALUES (?, ?, ?, ?)",
                        new Object[]{id, "v" + id, "v" + id, "e" + id});
                ContentValues row = new ContentValues();
                row.put("verbid", id);
                row.put("timestamp", id);
                context.getContentResolver().insert(VerbContentProvider.HISTORY_URI, row);
            }
        }
        // Opening hablar (id 1) adds an entry stamped with the current time, newer than every
        // small timestamp above.
        open(IntentUtils.createVerbViewIntent(context, ConjugationsActivity.class, 2, 1, "hablar", "to speak", false));
        String ids = verbIds(VerbContentProvider.HISTORY_URI, "timestamp desc");
        assertEquals(50, ids.split(" ").length);
        // Trace: 60 inserted rows plus hablar make 61. Keeping the newest 50 leaves hablar, then
        // 159 down to 111 (49 ids), so 100 to 110 are dropped.
        assertTrue(ids, ids.startsWith("1 159 158 ") && ids.endsWith(" 111"));
    }
}
