/*
 * Serves a bundled verb database to the rest of the app through Android's content resolver,
 * routing each request URI to one of seven codes in a static UriMatcher. query either runs a
 * ranked LIKE search over verbs, or builds a SQLiteQueryBuilder over the table or join picked by
 * the URI and applies the caller's selection. The search result goes back as raw rows for
 * search_verbs, or is copied into a MatrixCursor of SearchManager suggestion columns for
 * search_suggest_query. The searched translation column and the localised display text follow the
 * translation_language preference, then the device locale, then English. insert and delete write
 * only the favourite and history tables and notify observers of the changed URI. The
 * SpanishVerbData helper is opened in onCreate and reopened by query if it is missing.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

public class VerbContentProvider extends ContentProvider {

    /**
     * Helper created by initDatabase; query recreates it when it is null, while insert and delete
     * use it directly.
     */
    private SpanishVerbData database;
    /**
     * Preference file read by the conjugation query for the vosotros switch; it stays null if
     * initDatabase throws in onCreate, because the exception skips its assignment.
     */
    private SharedPreferences prefs;

    private static final String VERBS_BASE_PATH = "verbs";

    /**
     * Public content URIs built in the static block from the same authority as the matcher; they
     * are static but not final and are assigned once when the class loads.
     */
    public static Uri VERBS_URI = null;
    public static Uri FAVOURITES_URI = null;
    public static Uri HISTORY_URI = null;
    /**
     * Match codes returned by sURIMatcher and compared in query, insert, delete and getType; their
     * values only need to be distinct.
     */
    public static final int VERBS = 100;
    public static final int VERB_ID = 110;
    public static final int VERB_SEARCH = 120;
    public static final int VERB_SEARCH_VERBS = 130;
    public static final int VERB_SECTION_INDEXES = 140;
    public static final int VERB_FAVOURITES = 150;
    public static final int VERB_HISTORY = 160;
    /**
     * NO_MATCH (-1) comes back for unregistered URIs; query then falls to its plain verb list
     * branch, while insert and delete throw.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Authority shared by every registered path and by the three public URIs, so a change here
        // changes all of them together.
        String authority = String.format("%s.VerbContentProvider", "com.example.spanishverbs");
        // to get verbs
        sURIMatcher.addURI(authority, VERBS_BASE_PATH, VERBS);
        // to get the conjugations of a verb by ID
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/#", VERB_ID);
        // to get the search suggestions
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + SearchManager.SUGGEST_URI_PATH_QUERY, VERB_SEARCH);
        // The '*' form carries the typed text as an extra segment, e.g.
        // verbs/search_suggest_query/hab, and query reads that last segment as the search term.
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", VERB_SEARCH);
        // to search verbs
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + "search_verbs", VERB_SEARCH_VERBS);
        // The '#' in the VERB_ID pattern matches only digits, so these word paths never collide
        // with it: verbs/42 gives VERB_ID while verbs/search_verbs/42 gives VERB_SEARCH_VERBS.
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + "search_verbs" + "/*", VERB_SEARCH_VERBS);
        // to get the section indexes
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + "sections", VERB_SECTION_INDEXES);
        // to get favourites
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + "favourites", VERB_FAVOURITES);

        // The favourites and history strings use the same paths the matcher registers, so passing
        // FAVOURITES_URI or HISTORY_URI to query, insert or delete matches those codes.
        String verbsUri = "content://" + authority + "/" + VERBS_BASE_PATH;
        String favouritesUri = "content://" + authority + "/" + VERBS_BASE_PATH + "/favourites";
        String historyUri = "content://" + authority + "/" + VERBS_BASE_PATH + "/history";
        FAVOURITES_URI = Uri.parse(favouritesUri);
        VERBS_URI = Uri.parse(verbsUri);
        HISTORY_URI = Uri.parse(historyUri);

        // Registered after the URI strings are built; order within this block does not change how
        // URIs match.
        sURIMatcher.addURI(authority, VERBS_BASE_PATH + "/" + "history", VERB_HISTORY);

    }

    /**
     * Returns true only when the database helper was created and opened; an IOException from that
     * is logged and reported as false.
     */
    @Override
    public boolean onCreate() {
        try {
            initDatabase();
            prefs = getContext().getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);
            return true;
        } catch (IOException e) {
            Log.e("example", "Unable to copy database");
        }

        return false;
    }

    /**
     * Builds the helper, then calls createDataBase and openDataBase in that order; an IOException
     * propagates so onCreate can return false, and query calls this again when the helper is
     * missing.
     */
    private void initDatabase() throws IOException {
        database = new SpanishVerbData(getContext());
        database.createDataBase();
        database.openDataBase();
    }


    /**
     * Appends the favourite id, aliased favourite_available, to a copy of the projection; for
     * example {"spanish"} becomes {"spanish", "favourite._id as 'favourite_available'"}. A null
     * projection turns into a one-element array holding only that column, so the query then
     * selects just it rather than every column. The favourite table must be in the FROM clause for
     * the column to resolve.
     */
    private String[] addFavouriteToProjections(String[] projection) {

        if (projection == null) {
            projection = new String[1];
        } else {
            projection = Arrays.copyOf(projection, projection.length + 1);
        }
        projection[projection.length - 1] = "favourite._id as 'favourite_available'";
        return projection;
    }

    /**
     * Returns a new cursor for each request, or null after a logged failure.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Used only to log the request and record the exception when a query throws.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        SQLiteQueryBuilder queryBuilder;
        // Starts as the caller's projection; the search, history, favourites and plain verb paths
        // replace it with a widened copy, while VERB_ID rewrites the caller's array in place.
        String[] newProjection = projection;
        int uriType = sURIMatcher.match(uri);
        String searchTerm;

        // Both search codes share the same SQL and differ only in what is returned:
        // VERB_SEARCH_VERBS gets the raw rows, VERB_SEARCH gets suggestion rows.
        if (uriType == VERB_SEARCH || uriType == VERB_SEARCH_VERBS) {

            // The typed text is the URI's last segment, trimmed; a missing segment gives an empty
            // term, and the pattern '%%' then matches every non-null column value.
            searchTerm = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().trim();

            // Reads the same preference file as the prefs field, fetched from the context on each
            // search.
            SharedPreferences prefs = getContext().getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);

            String selectQuery = null;
            String[] whereArgs;
            SQLiteQueryBuilder selectQueryBuilder = new SQLiteQueryBuilder();
            // DISTINCT together with the GROUP BY on verb._id below keeps one row per verb even
            // though the conjugation join repeats it for each form.
            selectQueryBuilder.setDistinct(true);

            // An empty or unlisted code sends every language choice in this method to the
            // device-locale chain.
            String lang = prefs.getString("translation_language", "");

            // When on, matches also run against the conjugation table's verb column, which needs
            // the wider join; it is off by default.
            boolean includeVerbs = prefs.getBoolean("include_conjugations", false);
            // When off, only the Spanish columns, plus the conjugated form if included, are
            // searched and one fewer where argument is built.
            boolean includeTranslation = prefs.getBoolean("include_translation", true);
            if (includeVerbs) {
                // verb._id is qualified because verb, favourite and conjugation all have an _id
                // column; the plain 'verb' column comes from the conjugation join.
                String[] conjugationsProjection = addFavouriteToProjections(new String[]{String.format("%s.%s", "verb", "_id"), "verb",
                        "spanish", "english", "german",
                        "french", "portuguese", "italian", "dutch", "arabic", "turkish", "swedish", "danish", "norwegian", "finnish", "hungarian", "greek", "polish", "persian", "slovak", "czech"});
                // Left joins keep verbs that have no favourite row or no conjugation row.
                selectQueryBuilder.setTables("verb LEFT OUTER JOIN favourite ON verb._id = favourite.verbid LEFT OUTER JOIN conjugation ON (verb._id = conjugation.verbid)");

                // Each branch adds one translation column to the two Spanish columns and the
                // conjugated form, giving four placeholders, or three when translation is off.
                if (!includeTranslation) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR verb like ?";
                } else if ("en".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR english like ? OR verb like ?";
                } else if ("fr".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR french like ? OR verb like ?";
                } else if ("de".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR german like ? OR verb like ?";
                } else if ("es".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR spanish like ? OR verb like ?";
                } else if ("pt".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR portuguese like ? OR verb like ?";
                } else if ("it".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR italian like ? OR verb like ?";
                } else if ("nl".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR dutch like ? OR verb like ?";
                } else if ("ar".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR arabic like ? OR verb like ?";
                } else if ("tr".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR turkish like ? OR verb like ?";
                } else if ("da".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR danish like ? OR verb like ?";
                } else if ("sv".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR swedish like ? OR verb like ?";
                } else if ("nb".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR norwegian like ? OR verb like ?";
                } else if ("fi".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR finnish like ? OR verb like ?";
                } else if ("hu".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR hungarian like ? OR verb like ?";
                } else if ("el".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR greek like ? OR verb like ?";
                } else if ("pl".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR polish like ? OR verb like ?";
                } else if ("fa".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR persian like ? OR verb like ?";
                } else if ("sk".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR slovak like ? OR verb like ?";
                } else if ("cs".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR czech like ? OR verb like ?";
                } else {
                    // No saved choice: the device language's two-letter prefix picks the column,
                    // and any language not listed searches English.
                    if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR portuguese like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR french like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR german like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR dutch like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR italian like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("ar")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR arabic like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("tr")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR turkish like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR simplified_spanish like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("da")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR danish like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("sv")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR swedish like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nb")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR norwegian like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fi")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR finnish like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("hu")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR hungarian like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("el")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR greek like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pl")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR polish like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fa")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR persian like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("sk")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR slovak like ? OR verb like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("cs")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR czech like ? OR verb like ?";
                    } else {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR english like ? OR verb like ?";
                    }
                }

                // One pattern per placeholder, all the same substring match: for 'abl' each
                // argument is '%abl%'. The count must equal the number of '?' in the chosen
                // selectQuery.
                if (includeTranslation) {
                    whereArgs = new String[]{"%" + searchTerm + "%", "%" + searchTerm + "%", "%" + searchTerm + "%", "%" + searchTerm + "%"};
                } else {
                    whereArgs = new String[]{"%" + searchTerm + "%", "%" + searchTerm + "%", "%" + searchTerm + "%"};
                }

                newProjection = conjugationsProjection;
            } else {
                // Without conjugations only verb and favourite are joined, so the 'verb' column is
                // absent and the conjugated-form clause is dropped from every selection below.
                String[] verbsProjection = addFavouriteToProjections(new String[]{String.format("%s.%s", "verb", "_id"), "spanish", "english", "german", "french", "portuguese", "italian", "dutch", "arabic", "turkish", "swedish", "danish", "norwegian", "finnish", "hungarian", "greek", "polish", "persian", "slovak", "czech"});
                selectQueryBuilder.setTables("verb LEFT OUTER JOIN favourite ON verb._id = favourite.verbid");

                // Same language choice as above with three placeholders, two when translation is
                // off.
                if (!includeTranslation) {
                    selectQuery = "spanish like ? OR simplified_spanish like ?";
                } else if ("en".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR english like ?";
                } else if ("fr".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR french like ?";
                } else if ("de".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR german like ?";
                } else if ("es".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR spanish like ?";
                } else if ("pt".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR portuguese like ?";
                } else if ("it".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR italian like ?";
                } else if ("nl".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR dutch like ?";
                } else if ("ar".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR arabic like ?";
                } else if ("tr".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR turkish like ?";
                } else if ("da".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR danish like ?";
                } else if ("sv".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR swedish like ?";
                } else if ("nb".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR norwegian like ?";
                } else if ("fi".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR finnish like ?";
                } else if ("hu".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR hungarian like ?";
                } else if ("el".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR greek like ?";
                } else if ("pl".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR polish like ?";
                } else if ("fa".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR persian like ?";
                } else if ("sk".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR slovak like ?";
                } else if ("cs".equals(lang)) {
                    selectQuery = "spanish like ? OR simplified_spanish like ? OR czech like ?";
                } else {
                    // Device-locale chain again, searching English when the locale matches none.
                    if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR portuguese like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR french like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR german like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR dutch like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR italian like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("ar")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR arabic like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("tr")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR turkish like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR simplified_spanish like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("da")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR danish like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("sv")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR swedish like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nb")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR norwegian like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fi")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR finnish like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("hu")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR hungarian like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("el")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR greek like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pl")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR polish like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fa")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR persian like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("sk")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR slovak like ?";
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("cs")) {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR czech like ?";
                    } else {
                        selectQuery = "spanish like ? OR simplified_spanish like ? OR english like ?";
                    }
                }

                // Argument count again follows the placeholders: three with translation, two
                // without.
                if (includeTranslation) {
                    whereArgs = new String[]{"%" + searchTerm + "%", "%" + searchTerm + "%", "%" + searchTerm + "%"};
                } else {
                    whereArgs = new String[]{"%" + searchTerm + "%", "%" + searchTerm + "%"};
                }

                newProjection = verbsProjection;
            }

            // Rank exact matches first, then prefix matches, then shorter verbs
            // Escape searchTerm for SQL safety
            String term = DatabaseUtils.sqlEscapeString(searchTerm);
            // Orders by bucket, then length, then name. For term 'ser': 'ser' scores 0, 'serrar'
            // starts with it and scores 1, 'poseer' only contains it and scores 2, as does any row
            // matched only through a translation. Within a bucket a shorter simplified_spanish
            // comes first, ties broken alphabetically. The term is spliced in as a quoted literal
            // because ORDER BY takes no bound arguments.
            String orderBy =
                    "CASE WHEN simplified_spanish = " + term + " THEN 0 " +
                            "WHEN simplified_spanish LIKE " + term + " || '%' THEN 1 "+
                            "ELSE 2 END, " +
                            "LENGTH(simplified_spanish), " +
                            "simplified_spanish";


            Cursor selectCursor;
            // At most 200 rows come back; on any exception the request is logged and null is
            // returned instead of a cursor.
            try {
                // Perform the select query
                selectCursor = selectQueryBuilder.query(
                        database.getReadableDatabase(),
                        newProjection,
                        selectQuery,
                        whereArgs,
                        // GROUP BY the _id column
                        String.format("%s.%s", "verb", "_id"),
                        null,
                        orderBy,
                        "200"
                );
            } catch (Exception e) {

                // Joins the caller's projection and arguments with trailing commas, e.g. {"a","b"}
                // gives 'a,b,'; null arrays log as empty text. These are the values the caller
                // passed in, not the search SQL built above.
                String projectionStr = "";
                if (projection != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String p : projection) {
                        sb.append(p).append(",");
                    }
                    projectionStr = sb.toString();
                }
                String selectionArgsStr = "";
                if (selectionArgs != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String p : selectionArgs) {
                        sb.append(p).append(",");
                    }
                    selectionArgsStr = sb.toString();
                }
                crashlytics.log("Projection: " + projectionStr);
                crashlytics.log("Selection: " + selection);
                crashlytics.log("Selection args: " + selectionArgsStr);
                crashlytics.log("Sort order: " + sortOrder);
                crashlytics.log("Uri: " + uri.toString());
                crashlytics.recordException(e);
                return null;
            }

            // Return cursor directly for VERB_SEARCH_VERBS
            if (uriType == VERB_SEARCH_VERBS) {
                // Returned open and unconverted, holding the verb columns plus
                // favourite_available; no notification URI is set on search results.
                return selectCursor;
            }

            // Convert cursor to SearchManager format
            String[] columns = new String[]{
                    BaseColumns._ID,
                    SearchManager.SUGGEST_COLUMN_ICON_1,
                    SearchManager.SUGGEST_COLUMN_ICON_2,
                    SearchManager.SUGGEST_COLUMN_TEXT_1,
                    SearchManager.SUGGEST_COLUMN_TEXT_2,
                    SearchManager.SUGGEST_COLUMN_INTENT_DATA};
            // One row per matched verb, in the column layout the search framework reads for
            // suggestions.
            MatrixCursor matrixCursor = new MatrixCursor(columns);

            // On an empty result moveToFirst leaves the cursor past the last row, so the loop is
            // skipped and an empty suggestion cursor is returned.
            selectCursor.moveToFirst();

            while (!selectCursor.isAfterLast()) {
                // getColumnIndexOrThrow throws if a column is absent, and this loop is outside the
                // try; every name read here is in both search projections.
                int id = selectCursor.getInt(selectCursor.getColumnIndexOrThrow(BaseColumns._ID));
                String french = selectCursor.getString(selectCursor.getColumnIndexOrThrow("french"));
                String english = selectCursor.getString(selectCursor.getColumnIndexOrThrow("english"));
                String german = selectCursor.getString(selectCursor.getColumnIndexOrThrow("german"));
                String italian = selectCursor.getString(selectCursor.getColumnIndexOrThrow("italian"));
                String dutch = selectCursor.getString(selectCursor.getColumnIndexOrThrow("dutch"));
                String spanish = selectCursor.getString(selectCursor.getColumnIndexOrThrow("spanish"));
                String portuguese = selectCursor.getString(selectCursor.getColumnIndexOrThrow("portuguese"));
                String arabic = selectCursor.getString(selectCursor.getColumnIndexOrThrow("arabic"));
                String turkish = selectCursor.getString(selectCursor.getColumnIndexOrThrow("turkish"));
                String swedish = selectCursor.getString(selectCursor.getColumnIndexOrThrow("swedish"));
                String danish = selectCursor.getString(selectCursor.getColumnIndexOrThrow("danish"));
                String norwegian = selectCursor.getString(selectCursor.getColumnIndexOrThrow("norwegian"));
                String finnish = selectCursor.getString(selectCursor.getColumnIndexOrThrow("finnish"));
                String hungarian = selectCursor.getString(selectCursor.getColumnIndexOrThrow("hungarian"));
                String greek = selectCursor.getString(selectCursor.getColumnIndexOrThrow("greek"));
                String polish = selectCursor.getString(selectCursor.getColumnIndexOrThrow("polish"));
                String persian = selectCursor.getString(selectCursor.getColumnIndexOrThrow("persian"));
                String slovak = selectCursor.getString(selectCursor.getColumnIndexOrThrow("slovak"));
                String czech = selectCursor.getString(selectCursor.getColumnIndexOrThrow("czech"));

                // favourite_available is the joined favourite row's id; a verb with no favourite
                // row has no such id, so it only counts as favourite when the value is at least 1.
                int favouriteId = selectCursor.getInt(selectCursor.getColumnIndexOrThrow("favourite_available"));

                boolean isFavourite = false;

                if (favouriteId >= 1) {
                    isFavourite = true;
                }

                // Picks the text for the second suggestion line: the saved code first, then the
                // device locale, then English; an 'es' choice shows the Spanish text on both
                // lines.
                String localisedDisplayName = "";

                if ("en".equals(lang)) {
                    localisedDisplayName = english;
                } else if ("fr".equals(lang)) {
                    localisedDisplayName = french;
                } else if ("de".equals(lang)) {
                    localisedDisplayName = german;
                } else if ("es".equals(lang)) {
                    localisedDisplayName = spanish;
                } else if ("pt".equals(lang)) {
                    localisedDisplayName = portuguese;
                } else if ("it".equals(lang)) {
                    localisedDisplayName = italian;
                } else if ("nl".equals(lang)) {
                    localisedDisplayName = dutch;
                } else if ("ar".equals(lang)) {
                    localisedDisplayName = arabic;
                } else if ("tr".equals(lang)) {
                    localisedDisplayName = turkish;
                } else if ("da".equals(lang)) {
                    localisedDisplayName = danish;
                } else if ("sv".equals(lang)) {
                    localisedDisplayName = swedish;
                } else if ("nb".equals(lang)) {
                    localisedDisplayName = norwegian;
                } else if ("fi".equals(lang)) {
                    localisedDisplayName = finnish;
                } else if ("hu".equals(lang)) {
                    localisedDisplayName = hungarian;
                } else if ("el".equals(lang)) {
                    localisedDisplayName = greek;
                } else if ("pl".equals(lang)) {
                    localisedDisplayName = polish;
                } else if ("fa".equals(lang)) {
                    localisedDisplayName = persian;
                } else if ("sk".equals(lang)) {
                    localisedDisplayName = slovak;
                } else if ("cs".equals(lang)) {
                    localisedDisplayName = czech;
                } else {
                    // The locale prefixes tested are distinct two-letter codes, so the order of
                    // these tests does not change the result.
                    if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
                        localisedDisplayName = portuguese;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
                        localisedDisplayName = italian;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
                        localisedDisplayName = dutch;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
                        localisedDisplayName = french;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
                        localisedDisplayName = german;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
                        localisedDisplayName = spanish;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("ar")) {
                        localisedDisplayName = arabic;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("tr")) {
                        localisedDisplayName = turkish;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("da")) {
                        localisedDisplayName = danish;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("sv")) {
                        localisedDisplayName = swedish;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nb")) {
                        localisedDisplayName = norwegian;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fi")) {
                        localisedDisplayName = finnish;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("hu")) {
                        localisedDisplayName = hungarian;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("el")) {
                        localisedDisplayName = greek;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pl")) {
                        localisedDisplayName = polish;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fa")) {
                        localisedDisplayName = persian;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("sk")) {
                        localisedDisplayName = slovak;
                    } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("cs")) {
                        localisedDisplayName = czech;
                    } else {
                        localisedDisplayName = english;
                    }
                }

                String newLocalisedDisplay = localisedDisplayName;
                String newSpanishDisplay = spanish;

                Object[] newRow = new Object[]{id, R.mipmap.blank, isFavourite ? R.mipmap.ic_favorite_white_24dp : R.mipmap.blank, newSpanishDisplay, newLocalisedDisplay, String.format("data://lookup?language=%s&localised=%s&id=%s&favourite=%d", newSpanishDisplay, newLocalisedDisplay, Integer.toString(id), isFavourite ? 1 : 0)};
                matrixCursor.addRow(newRow);
                selectCursor.moveToNext();
            }
            // The source cursor is closed once copied; only the MatrixCursor leaves the method.
            selectCursor.close();
            return matrixCursor;
        } else {

            // The verb table is joined only when a verb-level column is requested. A null projection
            // selects every column.
            if (uriType == VERB_ID) {
                // Conjugation rows for one verb with the pronoun text joined in; the verb id is
                // the URI's last segment.
                queryBuilder = new SQLiteQueryBuilder();
                // the verb table is only joined when verb columns are requested
                boolean joinVerb = false;
                // Detected by substring, so any projection entry containing one of these names,
                // including an aliased or qualified one, adds the verb join.
                if (projection != null) {
                    for (String column : projection) {
                        if (column != null && (column.contains("is_regular") || column.contains("stem_change")
                                || column.contains("is_reflexive"))) {
                            joinVerb = true;
                            break;
                        }
                    }
                }
                // qualify columns that exist in more than one joined table
                for (int i = 0; projection != null && i < projection.length; i++) {
                    // Changes the caller's array itself, so the caller sees the rewritten names;
                    // only exact 'pronoun' and '_id' entries are qualified, e.g. {"_id","pronoun"}
                    // becomes {"conjugation._id","pronoun.pronoun"}.
                    String column = projection[i];
                    if ("pronoun".equals(column)) {
                        projection[i] = "pronoun.pronoun";
                    } else if ("_id".equals(column)) {
                        projection[i] = "conjugation._id";
                    }
                }
                // The pronoun join is always present; the verb join is appended only when a
                // verb-level column was requested.
                queryBuilder.setTables(joinVerb
                        ? "conjugation LEFT OUTER JOIN pronoun ON conjugation.pronounid=pronoun._id LEFT OUTER JOIN verb ON conjugation.verbid=verb._id"
                        : "conjugation LEFT OUTER JOIN pronoun ON conjugation.pronounid=pronoun._id");
                // The verbid filter is appended only when AppUtils.isSpanish returns true for the
                // context; otherwise only the caller's selection restricts the rows.
                if (AppUtils.isSpanish(getContext())) {
                    // With the vosotros preference on, its default, rows with pronoun id 11 are
                    // left out, otherwise rows with pronoun id 5; appendWhere ANDs this with the
                    // caller's selection. The id goes in as raw text from the URI, which the '#'
                    // pattern has matched as digits.
                    if (prefs.getBoolean("second_person_plural_vosotros", true)) {
                        queryBuilder.appendWhere(String.format("%s = %s AND conjugation.pronounid != 11", "verbid",
                                uri.getLastPathSegment()));
                    } else {
                        queryBuilder.appendWhere(String.format("%s = %s AND conjugation.pronounid != 5", "verbid",
                                uri.getLastPathSegment()));
                    }
                }
            } else if (uriType == VERB_SECTION_INDEXES) {
                queryBuilder = new SQLiteQueryBuilder();
                // Reads the section index table as is; projection, selection and order come
                // straight from the caller.
                queryBuilder.setTables("verb_section_indexes");
            } else if (uriType == VERB_HISTORY) {
                queryBuilder = new SQLiteQueryBuilder();
                // History rows must have a verb (inner join) but may lack a favourite (left join);
                // a verb appears once per history row.
                newProjection = addFavouriteToProjections(projection);
                queryBuilder.setTables("history INNER JOIN verb ON history.verbid = verb._id LEFT OUTER JOIN favourite ON history.verbid = favourite.verbid");
            } else if (uriType == VERB_FAVOURITES) {
                queryBuilder = new SQLiteQueryBuilder();
                String[] favouritesProjection;
                // Same widening as addFavouriteToProjections but with a constant 1, because every
                // row here comes from the favourite table.
                if (projection == null) {
                    favouritesProjection = new String[1];
                } else {
                    favouritesProjection = Arrays.copyOf(projection, projection.length + 1);
                }
                favouritesProjection[favouritesProjection.length - 1] = "1 as 'favourite_available'";
                newProjection = favouritesProjection;

                // The join condition sits in the table string itself, as an implicit join of
                // favourite and verb.
                queryBuilder.setTables("favourite, verb where favourite.verbid = verb._id");
            } else {
                queryBuilder = new SQLiteQueryBuilder();
                // Any other code, including an unmatched URI, lists verbs with their favourite
                // flag.
                newProjection = addFavouriteToProjections(projection);
                queryBuilder.setTables("verb LEFT OUTER JOIN favourite ON verb._id = favourite.verbid");

            }

            try {

                // Recreates the helper when onCreate left it null or it has no readable database;
                // an IOException from that lands in the catch below.
                if (database == null) {
                    crashlytics.log("Database is null");
                    initDatabase();
                } else if (database.getReadableDatabase() == null) {
                    crashlytics.log("Readable is null");
                    initDatabase();
                }

                // No GROUP BY or HAVING; the sort order is the caller's.
                Cursor c = queryBuilder.query(database.getReadableDatabase(), newProjection, selection,
                        selectionArgs, null, null, sortOrder);

                // make sure that potential listeners are getting notified
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            } catch (Exception e) {
                // Logs newProjection, the widened or rewritten array actually sent, then falls
                // through to the final return of null.
                String projectionStr = "";
                if (newProjection != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String p : newProjection) {
                        sb.append(p).append(",");
                    }
                    projectionStr = sb.toString();
                }
                String selectionArgsStr = "";
                if (selectionArgs != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String p : selectionArgs) {
                        sb.append(p).append(",");
                    }
                    selectionArgsStr = sb.toString();
                }
                crashlytics.log("Projection: " + projectionStr);
                crashlytics.log("Selection: " + selection);
                crashlytics.log("Selection args: " + selectionArgsStr);
                crashlytics.log("Sort order: " + sortOrder);
                crashlytics.log("Uri: " + (uri != null ? uri.toString() : ""));
                crashlytics.recordException(e);
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int rowsDeleted;
        // Only favourites and history accept deletes, using the caller's selection; a null
        // selection removes every row of that table.
        if (uriType == VERB_FAVOURITES) {
            rowsDeleted = database.getWritableDatabase().delete("favourite", selection, selectionArgs);
        } else if (uriType == VERB_HISTORY) {
            rowsDeleted = database.getWritableDatabase().delete("history", selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the request URI so cursors that query registered under it re-read.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }


    @Override
    public String getType(Uri uri) {
        // Maps each match code to a MIME type, item for a single verb id and dir for the lists;
        // unmatched URIs return null.
        switch (sURIMatcher.match(uri)) {
            case VERB_ID:
                return String.format("vnd.android.cursor.item/%s.verbs", "com.example.spanishverbs");
            case VERB_SEARCH:
                return String.format("vnd.android.cursor.dir/%s.search", "com.example.spanishverbs");
            case VERBS:
                return String.format("vnd.android.cursor.dir/%s.verbs", "com.example.spanishverbs");
            case VERB_SEARCH_VERBS:
                return String.format("vnd.android.cursor.dir/%s.verbsearch", "com.example.spanishverbs");
            case VERB_SECTION_INDEXES:
                return String.format("vnd.android.cursor.dir/%s.sectionindexes", "com.example.spanishverbs");
            case VERB_FAVOURITES:
                return String.format("vnd.android.cursor.dir/%s.favourites", "com.example.spanishverbs");
            case VERB_HISTORY:
                return String.format("vnd.android.cursor.dir/%s.history", "com.example.spanishverbs");
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int uriType = sURIMatcher.match(uri);
        long id = 0;
        // Returns the new row's URI under FAVOURITES_URI or HISTORY_URI, e.g. favourites/12 for
        // row id 12, after notifying on it; insert returns -1 on failure, which fails the id > 0
        // check, so null comes back.
        if (uriType == VERB_FAVOURITES) {
            id = database.getWritableDatabase().insert("favourite", "", initialValues);
            if (id > 0) {
                Uri _uri = ContentUris.withAppendedId(FAVOURITES_URI, id);
                // Cursors registered on the favourites list URI also see this change, since cursor
                // observers follow descendant URIs.
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
            }
        } else if (uriType == VERB_HISTORY) {
            id = database.getWritableDatabase().insert("history", "", initialValues);
            if (id > 0) {
                Uri _uri = ContentUris.withAppendedId(HISTORY_URI, id);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
            }
        } else {
            // Any other code throws before touching the database.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // No update is supported; every call reports zero rows changed without touching the
        // database.
        return 0;
    }

}
