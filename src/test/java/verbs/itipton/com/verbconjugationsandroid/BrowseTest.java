/*
 * Robolectric tests that drive the real activities as a user would. They tap list rows, type into
 * the search box, tick settings on the settings screen and press back, and they also call the
 * content provider directly. waitFor repeats idle until a condition holds because loaders, the
 * search filter and the details sheet fill in on background threads. page, rows and texts read the
 * screen back as bracketed strings that the assertions compare. The SearchManager shadow supplies
 * the searchable configuration from the manifest so that the search box gets suggestions.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsFragment;
import verbs.itipton.com.verbconjugationsandroid.fragments.NoVerbSelectedFragment;

/** Browsing, search, conjugations, two panes, verb details, the database install and the provider calls. */
@Config(shadows = BrowseTest.SystemSearchables.class)
public class BrowseTest extends AppTestBase {
    /**
     * The verb list's rows in Spanish order, each shown as the Spanish verb followed by its
     * translation, for the five verbs the tests expect in the bundled database.
     */
    private static final String VERBS = "[comer][to eat][dormir][to sleep][hablar][to speak][lavarse][to wash oneself][tener][to have]";
    /**
     * The provider's root URI; tests add paths such as /3, /favourites or /history to it.
     */
    private static final String BASE = "content://com.example.spanishverbs.VerbContentProvider/verbs";

    /** Host's part: the system reads the searchable from the manifest meta-data; Robolectric's SearchManager gives none. */
    @Implements(SearchManager.class)
    public static class SystemSearchables {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            // The application's package manager returns the activity's manifest meta-data, and
            // SearchableInfo's static parser is called by reflection to build the result.
            Context app = RuntimeEnvironment.getApplication();
            ActivityInfo info = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData", ClassParameter.from(Context.class, app),
                    ClassParameter.from(ActivityInfo.class, info), ClassParameter.from(int.class, 0));
        }
    }

    /** Idles until done: the loaders and the search filter work on background threads. */
    private static void waitFor(BooleanSupplier done) {
        // At least 250 rounds of a 20 ms park, that is five seconds plus idle time, before the
        // final idle and the timeout assertion.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(20_000_000L);
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The list on a page of the pager in the fragment at containerId (Verbs tab, conjugation tabs), once loaded. */
    private static ListView page(FragmentActivity activity, int containerId, int position) {
        // The pager's pages are child fragments of the fragment in containerId.
        androidx.fragment.app.Fragment host = activity.getSupportFragmentManager().findFragmentById(containerId);
        waitFor(() -> {
            // The pager tags each page "f" plus its item id, which equals the position here; a
            // page counts as loaded once its list has drawn at least one row.
            ListFragment page = (ListFragment) host.getChildFragmentManager().findFragmentByTag("f" + position);
            return page != null && page.getView() != null && page.getListView().getChildCount() > 0;
        });
        return ((ListFragment) host.getChildFragmentManager().findFragmentByTag("f" + position)).getListView();
    }

    /** Every row of a conjugation tab, as the list draws them. */
    private static String rows(FragmentActivity activity, int tab) {
        ListView list = page(activity, R.id.conjugations, tab);
        StringBuilder rows = new StringBuilder();
        // Asking the adapter for every position, with no view to recycle, includes rows scrolled
        // off screen that the ListView has not drawn.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    private static String select(ConjugationsActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        return rows(activity, tab);
    }

    private static ListView verbList(FragmentActivity activity) {
        // The Verbs tab is page 0 of the pager held in R.id.list.
        return page(activity, R.id.list, 0);
    }

    private static IndexActivity start() {
        return Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    private static ConjugationsActivity open(String verb) {
        IndexActivity index = start();
        tapRow(verbList(index), verb);
        // In the one-pane layout a tap starts ConjugationsActivity through an intent; Robolectric
        // only records it, so the test builds the activity from that intent.
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(ConjugationsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConjugationsActivity.class, intent).setup().get();
    }

    /** Ticks the radio buttons on the settings screen and goes back (which saves). */
    private static void chooseSetting(int... radioIds) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int radioId : radioIds) {
            settings.findViewById(radioId).performClick();
        }
        // Leaving the screen is what stores the ticked choices, so settings read by activities
        // started afterwards reflect them.
        settings.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    @Test
    public void verbsTabListsTheVerbsSortedWithSectionsAndFavouriteStars() {
        // Marking verb 3, tener, as a favourite before the list loads; only its row, the fifth,
        // shows the star.
        ContentValues favourite = new ContentValues();
        favourite.put("verbid", 3);
        context.getContentResolver().insert(VerbContentProvider.FAVOURITES_URI, favourite);
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        ListView list = verbList(index.get());
        assertEquals(VERBS, texts(list));
        for (int i = 0; i < 5; i++) {
            assertEquals("row " + i, i == 4, list.getChildAt(i).findViewById(R.id.verb_favourite).getVisibility() == View.VISIBLE);
        }
        // Fast scroll is turned on only once the sections are loaded, which happens after the rows
        // appear.
        waitFor(list::isFastScrollEnabled);
        SectionIndexer sections = (SectionIndexer) list.getAdapter();
        // The sections are the first letters of the five Spanish verbs.
        assertArrayEquals(new Object[]{"C", "D", "H", "L", "T"}, sections.getSections());

        // A rotation hands the new list the loaders' cursors again.
        index.recreate();
        ListView again = verbList(index.get());
        waitFor(again::isFastScrollEnabled);
        assertArrayEquals(new Object[]{"C", "D", "H", "L", "T"}, ((SectionIndexer) again.getAdapter()).getSections());
    }

    @Test
    public void sortingByTheTranslationSwapsTheColumnsAndStillOpensTheSpanishVerb() {
        chooseSetting(R.id.settings_sort_by_translated);
        IndexActivity index = start();
        ListView list = verbList(index);
        // Sorted by translation, each row shows the translation first and the Spanish verb second.
        assertEquals("[to eat][comer][to have][tener][to sleep][dormir][to speak][hablar][to wash oneself][lavarse]", texts(list));
        tapRow(list, "to have");
        Intent intent = shadowOf(index).getNextStartedActivity();
        // The intent still carries the Spanish verb in selectedVerbLanguage and the translation in
        // selectedVerbLocalised.
        assertEquals("tener/to have", intent.getStringExtra("selectedVerbLanguage") + "/" + intent.getStringExtra("selectedVerbLocalised"));
    }

    @Test
    @Config(qualifiers = "de")
    public void onAGermanDeviceTheListIsSortedByTheGermanTranslation() {
        chooseSetting(R.id.settings_sort_by_translated);
        // With the de qualifier the translations are German and the list sorts by them.
        assertEquals("[essen][comer][haben][tener][schlafen][dormir][sich waschen][lavarse][sprechen][hablar]", texts(verbList(start())));
    }

    /**
     * Set by startSearch and used by type, so type works only after startSearch.
     */
    private ActivityController<IndexActivity> searching;
    private SearchView search;

    private void startSearch() {
        // As on a device, the shown activity's window is visible (the suggestions adapter asks).
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        searching = Robolectric.buildActivity(IndexActivity.class).setup();
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        idle();
        // The SearchView is the action view of the toolbar's search item; clicking its button
        // expands it.
        search = (SearchView) ((Toolbar) searching.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
    }

    /** Types the query into the search box; the suggestions as shown (title, subtitle), once they arrive. */
    private String type(String query) {
        CursorAdapter adapter = search.getSuggestionsAdapter();
        // The suggestions come from a query on a filter thread, so the new cursor is recognised by
        // differing from the one held before typing.
        Cursor before = adapter.getCursor();
        ((SearchView.SearchAutoComplete) search.findViewById(androidx.appcompat.R.id.search_src_text)).setText(query);
        waitFor(() -> adapter.getCursor() != before);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, search);
            shown.append(texts(row.findViewById(android.R.id.text1))).append(texts(row.findViewById(android.R.id.text2)));
        }
        return shown.toString();
    }

    @Test
    public void searchSuggestsVerbsPrefixFirstAndPickingOneOpensIt() {
        startSearch();
        // Lavarse starts with the letter and comes first; dormir and hablar contain it later in
        // the word.
        assertEquals("[lavarse][to wash oneself][dormir][to sleep][hablar][to speak]", type("l"));
        // A tap on the drop-down's first row ends in the box's item click listener (the popup needs window focus here).
        ((SearchView.SearchAutoComplete) search.findViewById(androidx.appcompat.R.id.search_src_text))
                .getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent picked = shadowOf(searching.get()).getNextStartedActivity();
        // A picked suggestion comes back to IndexActivity as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW + " " + IndexActivity.class.getName(), picked.getAction() + " " + picked.getComponent().getClassName());

        // Delivering that intent makes IndexActivity open the verb; this happens after a lookup,
        // hence the waitFor.
        searching.newIntent(picked);
        waitFor(() -> shadowOf(searching.get()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(searching.get()).getNextStartedActivity();
        assertEquals(ConjugationsActivity.class.getName(), opened.getComponent().getClassName());
        // Lavarse is verb id 5.
        assertEquals(5, opened.getLongExtra("selectedVerbId", -1));
        assertEquals("lavarse/to wash oneself", opened.getStringExtra("selectedVerbLanguage") + "/" + opened.getStringExtra("selectedVerbLocalised"));
    }

    @Test
    public void searchFindsFormsOnlyWhenIncludedAndEmptyOrUnmatchedQueriesShowNothing() {
        startSearch();
        // Without the setting that includes conjugated forms, a form such as tengo matches
        // nothing, and neither does an empty query.
        assertEquals("", type("tengo"));
        assertEquals("", type("xyz"));
        assertEquals("", type(""));
        // Dormir is the only verb whose Spanish and English both lack the letter a, so it is the
        // only one left out.
        assertEquals("[comer][to eat][tener][to have][hablar][to speak][lavarse][to wash oneself]", type("a"));
        chooseSetting(R.id.settings_inc_conj_yes);
        // Once forms are included, tengo and the stem durm lead back to their infinitives. The
        // setting applies to the open search box without restarting it.
        assertEquals("[tener][to have]", type("tengo"));
        assertEquals("[dormir][to sleep]", type("durm"));
    }

    @Test
    public void aVerbOpensItsFourTabsWithTensesInOrderAndPronounRows() {
        ConjugationsActivity activity = open("tener");
        String screen = texts(activity.getWindow().getDecorView());
        // The title joins the verb and its translation, followed by the four tab labels.
        assertTrue(screen, screen.startsWith("[tener (to have)][Indicative][Subjunctive][Imperative][Other]"));
        String indicative = select(activity, 0);
        // The page opens with the verb's chips, then each tense header followed by one row per
        // pronoun: pronoun, form and the ▶ button.
        assertTrue(indicative, indicative.startsWith("[Irregular][Stem change e → ie][Present][yo][tengo][▶][tú][tienes][▶][él/ella/usted][tiene][▶]"
                + "[nosotros][tenemos][▶][vosotros][tenéis][▶][ellos/ellas/ustedes][tienen][▶][Future][yo][tendré]"));
        assertEquals("Present Future Imperfect Preterite Conditional Present perfect Future perfect Past perfect Past anterior Conditional perfect",
                headers(indicative));
        assertEquals("Present Future Imperfect Present perfect Future perfect Past perfect", headers(select(activity, 1)));
        String imperative = select(activity, 2);
        assertTrue(imperative, imperative.contains("[Affirmative][tú][ten][▶][usted][tenga][▶][nosotros][tengamos][▶][vosotros][tened][▶][ustedes][tengan][▶]"
                + "[Negative][tú][no tengas]"));
        assertTrue(select(activity, 3).endsWith("[Gerund][teniendo][▶][Past participle][tenido][▶]"));
    }

    /** The English tense headers among the rows, in order. */
    private static String headers(String rows) {
        // Removes every bracketed text that is not one of the listed English tense names, then
        // joins what is left with spaces. For example, "[Present][yo][tengo][Future]" becomes
        // "[Present][Future]", then "[Present Future]", then "Present Future".
        return rows.replaceAll("\\[(?!(Present|Future|Imperfect|Preterite|Conditional|(Present|Future|Past|Conditional) perfect|Past anterior)\\])[^]]*\\]", "")
                .replace("][", " ").replaceAll("[\\[\\]]", "");
    }

    @Test
    public void theSettingsShowUstedesInsteadOfVosotrosAndSpanishTenseNames() {
        // Two choices saved together: ustedes for the second person plural, and the original
        // Spanish tense names.
        chooseSetting(R.id.settings_settings_secondpersonplural_type_ustedes, R.id.settings_descriptions_original);
        ConjugationsActivity activity = open("hablar");
        String indicative = select(activity, 0);
        assertTrue(indicative, indicative.startsWith("[Regular][Presente][yo][hablo]"));
        // The second-plural row now shows ustedes with the ustedes form; the ellos/ellas/ustedes
        // row is unchanged.
        assertTrue(indicative, indicative.contains("[nosotros][hablamos][▶][ustedes][hablan][▶][ellos/ellas/ustedes][hablan][▶][Futuro]"));
        String imperative = select(activity, 2);
        assertTrue(imperative, imperative.contains("[nosotros][hablemos][▶][ustedes][hablen]"));
        assertFalse(indicative + imperative, (indicative + imperative).contains("vosotros"));
    }

    @Test
    public void aChipOpensTheVerbDetailsSheetAndDoneClosesIt() {
        // The first child of the indicative list is the row of chips for the verb.
        View chips = page(open("dormir"), R.id.conjugations, 0).getChildAt(0);
        assertEquals("[Irregular][Stem change o → ue]", texts(chips));
        chips.findViewById(R.id.stem_change_chip).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet fills in its details after it is shown, so the test waits until the stem
        // change text appears.
        waitFor(() -> texts(sheet.getWindow().getDecorView()).contains("o → ue"));
        String details = texts(sheet.getWindow().getDecorView());
        assertTrue(details, details.startsWith("[Verb details][Irregular][Irregular verb]"));
        assertTrue(details, details.contains("[Stem change o → ue][Stem-changing verb (o → ue)]"));
        sheet.findViewById(R.id.btn_done).performClick();
        idle();
        assertFalse(sheet.isShowing());
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void inLandscapeTheListAndTheChosenVerbShowSideBySide() {
        IndexActivity activity = start();
        idle();
        // Until a verb is chosen, the conjugations pane holds NoVerbSelectedFragment, and the verb
        // actions such as share are missing from the menu.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.conjugations) instanceof NoVerbSelectedFragment);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNull(menu.findItem(R.id.menu_item_share));

        tapRow(verbList(activity), "comer");
        // In two panes a tap starts no activity; it puts a ConjugationsFragment in the pane beside
        // the list.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.conjugations) instanceof ConjugationsFragment);
        assertTrue(rows(activity, 0).startsWith("[Regular][Present][yo][como][▶]"));
        String screen = texts(activity.getWindow().getDecorView());
        assertTrue(screen, screen.startsWith("[comer (to eat)]") && screen.contains(VERBS) && screen.contains("[Indicative][Subjunctive][Imperative][Other]"));
        // Once a verb is shown, all of its actions appear in the toolbar menu.
        for (int item : new int[]{R.id.menu_item_share, R.id.menu_email, R.id.menu_sms, R.id.menu_copy, R.id.action_favourite}) {
            assertTrue(menu.findItem(item).isVisible());
        }
    }

    /**
     * Builds an old-format database holding one favourite and one history row, with the history
     * timestamp equal to the file's modified time, so the two old files differ in age.
     */
    private static void oldDatabase(File file, long modified, int favourite, int historyVerb) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE favourite (_id INTEGER PRIMARY KEY, verbid INTEGER)");
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, verbid INTEGER, timestamp INTEGER)");
        db.execSQL("INSERT INTO favourite (verbid) VALUES (?)", new Object[]{favourite});
        db.execSQL("INSERT INTO history (verbid, timestamp) VALUES (?, ?)", new Object[]{historyVerb, modified});
        db.close();
        assertTrue(file.setLastModified(modified));
    }

    /**
     * Joins the column's value from every row with commas; with no args, null is passed as the
     * selection arguments.
     */
    private String query(String column, String uri, String[] projection, String selection, String... args) {
        StringBuilder values = new StringBuilder();
        try (Cursor c = context.getContentResolver().query(Uri.parse(uri), projection, selection, args.length == 0 ? null : args, null)) {
            while (c.moveToNext()) {
                values.append(values.length() == 0 ? "" : ",").append(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values.toString();
    }

    @Test
    public void firstRunBuildsTheDatabaseAndCarriesOverTheNewestOldFavouritesAndHistory() {
        File databases = context.getDatabasePath("verbs58.db").getParentFile();
        databases.mkdirs();
        // The verbs57 file is the newer of the two, so the expected favourite 4 and history verb 2
        // come from it and nothing from verbs56 is kept.
        oldDatabase(new File(databases, "verbs56.db"), 1_000_000L, 1, 1);
        oldDatabase(new File(databases, "verbs57.db"), 2_000_000L, 4, 2);

        ListView list = verbList(start());
        assertEquals(VERBS, texts(list));
        // Row 1 is dormir, the verb with id 4, whose favourite was carried over.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.verb_favourite).getVisibility());
        // After the install, verbs58.db is the only file left in the databases folder.
        assertArrayEquals(new String[]{"verbs58.db"}, databases.list());
        assertEquals("4", query("verbid", BASE + "/favourites", new String[]{"favourite.verbid"}, null));
        // Verb 2, comer, was carried over with its old timestamp.
        assertEquals("comer:2000000", query("h", BASE + "/history", new String[]{"spanish || ':' || timestamp AS h"}, null));
    }

    @Test
    public void eachRegisteredUriAnswersAndUnknownOnesAreRefused() {
        // Both a listed projection and a null projection return the form tengo for verb 3, type 7
        // and pronoun 1.
        assertEquals("tengo", query("verb", BASE + "/3", new String[]{"verb", "pronoun"}, "conjugation_type_id = ? AND pronounid = ?", "7", "1"));
        assertEquals("tengo", query("verb", BASE + "/3", null, "conjugation_type_id = ? AND pronounid = ?", "7", "1"));
        assertEquals("hablar", query("spanish", BASE + "/search_verbs/habl", null, null));

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("verbid", 2);
        // The table starts empty here, so the returned URI ends with the new row id, 1.
        assertEquals(BASE + "/favourites/1", String.valueOf(resolver.insert(VerbContentProvider.FAVOURITES_URI, values)));
        assertEquals("comer", query("spanish", BASE + "/favourites", new String[]{"spanish"}, null));
        assertEquals(1, resolver.delete(VerbContentProvider.FAVOURITES_URI, "verbid = 2", null));
        // The same values are reused, so the history row is for verb 2 and now has a timestamp.
        values.put("timestamp", 5L);
        assertEquals(BASE + "/history/1", String.valueOf(resolver.insert(VerbContentProvider.HISTORY_URI, values)));
        assertEquals("comer", query("spanish", BASE + "/history", new String[]{"spanish"}, null));
        assertEquals(1, resolver.delete(VerbContentProvider.HISTORY_URI, null, null));

        StringBuilder types = new StringBuilder();
        // One path for each match the provider registers, plus one unknown path, for which getType
        // returns null.
        for (String path : new String[]{"", "/3", "/search_suggest_query/x", "/search_verbs/x", "/sections", "/favourites", "/history", "/x/y"}) {
            types.append(' ').append(resolver.getType(Uri.parse(BASE + path)));
        }
        // The type prefixes are stripped so that only each type's distinctive part is compared.
        assertEquals(" dir/verbs item/verbs dir/search dir/verbsearch dir/sectionindexes dir/favourites dir/history null",
                types.toString().replace("vnd.android.cursor.", "").replace("com.example.spanishverbs.", ""));
        // Insert is refused on the verbs URI, and delete on a single verb, with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(VerbContentProvider.VERBS_URI, values));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(Uri.parse(BASE + "/3"), null, null));
    }
}
