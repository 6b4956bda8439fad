/*
 * Drives the favourites export and import from the settings screen through Robolectric's intent
 * and dialog shadows. Export is checked by following the chooser's ACTION_SEND intent to the
 * shared content URI and reading the CSV back through the content resolver. Import is checked by
 * answering the ACTION_OPEN_DOCUMENT request with a file served by the same FileProvider
 * authority, then pressing one button of the options dialog. Favourites are written straight
 * through VerbContentProvider and read back as sorted ids with FavouritesHistoryTest.verbIds.
 */
package verbs.itipton.com.verbconjugationsandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static verbs.itipton.com.verbconjugationsandroid.FavouritesHistoryTest.verbIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Exporting favourites to CSV and sharing it; importing them from a picked CSV. */
public class FavouritesCsvTest extends AppTestBase {

    /** FileProvider keeps its roots in a static map; each test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is private, so reflection is the only way to empty it. A leftover entry would
        // resolve URIs against an earlier test's files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Replaces every favourite with the given ids, in the given order; a call with no ids leaves
     * none.
     */
    private void favourites(int... verbIds) {
        context.getContentResolver().delete(VerbContentProvider.FAVOURITES_URI, null, null);
        for (int id : verbIds) {
            ContentValues row = new ContentValues();
            row.put("verbid", id);
            context.getContentResolver().insert(VerbContentProvider.FAVOURITES_URI, row);
        }
    }

    private SettingsActivity settingsScreen() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Settings > export; returns the shared file's URI. */
    private Uri export(SettingsActivity settings) {
        settings.findViewById(R.id.settings_export_favourites).performClick();
        // The click starts a chooser whose EXTRA_INTENT carries the real send intent. Action and
        // type are joined into one string so a failure shows both.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/csv", send.getAction() + " " + send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** Settings > import, the picker answers with uri, then the options dialog's button. */
    private void pick(SettingsActivity settings, Uri uri, int button) {
        settings.findViewById(R.id.settings_import_favourites).performClick();
        // The picker is started for a result. Its intent is taken from the for-result queue and
        // answered with RESULT_OK and the file URI as data, which opens the options dialog.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT + " text/csv", picker.getAction() + " " + picker.getType());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Import favourites", shadowOf(options).getTitle().toString());
        // In the options dialog, positive is Replace, negative is Keep and neutral is Cancel, as
        // the callers mark.
        options.getButton(button).performClick();
        idle();
    }

    private Uri file(String text) throws Exception {
        // Every call rewrites the same picked.csv in the files folder, so a URI returned earlier
        // reads the latest text.
        File file = new File(context.getFilesDir(), "picked.csv");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The authority must be the one the app's provider uses, as the exported URI below shows.
        return FileProvider.getUriForFile(context, "com.itipton.spanishverbs.provider", file);
    }

    @Test
    public void exportWritesOneRowPerFavouriteAndSharesItThroughTheFileProvider() throws Exception {
        // Inserted as 4 then 2, the export lists 2 (comer) before 4 (dormir), so rows do not
        // follow insertion order.
        favourites(4, 2);
        Uri uri = export(settingsScreen());
        assertEquals("content://com.itipton.spanishverbs.provider/files/favourites.csv", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A header row comes first, and every field is quoted and separated by a comma and a
            // space.
            assertEquals("\"ID\", \"Verb\", \"Translation\"\n\"2\", \"comer\", \"to eat\"\n\"4\", \"dormir\", \"to sleep\"\n",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void anExportedFileImportsBackToTheSameFavourites() {
        favourites(5, 3, 1);
        SettingsActivity settings = settingsScreen();
        Uri uri = export(settings);
        // Favourites are cut to just 2 before the import, so the result 1 3 5 shows that Replace
        // dropped 2 and restored the exported set.
        favourites(2);
        pick(settings, uri, DialogInterface.BUTTON_POSITIVE); // Replace
        assertEquals("Favourites imported", ShadowToast.getTextOfLatestToast());
        assertEquals("1 3 5", verbIds(VerbContentProvider.FAVOURITES_URI, "verb._id"));
    }

    @Test
    public void keepAddsReplaceEmptiesFirstCancelLeavesThemBadRowsAreSkippedAndBadFilesShowTheError() throws Exception {
        favourites(2);
        SettingsActivity settings = settingsScreen();
        // Trace for Keep on a favourites set of {2}. The header is skipped and the quoted "3"
        // reads as 3. "x,bad" and "," are skipped. " 4" with a leading space is skipped too, since
        // 4 never ends up stored. The second 3 adds nothing. The result is {2, 3}.
        Uri uri = file("ID,Verb\n\"3\",tener\nx,bad\n,\n 4,dormir\n3,tener\n");
        pick(settings, uri, DialogInterface.BUTTON_NEGATIVE); // Keep
        assertEquals("2 3", verbIds(VerbContentProvider.FAVOURITES_URI, "verb._id"));
        favourites(2);
        // Cancel leaves the favourites exactly as set just above.
        pick(settings, uri, DialogInterface.BUTTON_NEUTRAL); // Cancel
        assertEquals("2", verbIds(VerbContentProvider.FAVOURITES_URI, "verb._id"));
        // Replace drops 2 and keeps only the file's valid id, 3.
        pick(settings, uri, DialogInterface.BUTTON_POSITIVE); // Replace
        assertEquals("3", verbIds(VerbContentProvider.FAVOURITES_URI, "verb._id"));

        // Toasts are reset so the count below sees only what this failing import shows.
        ShadowToast.reset();
        // The quote that is never closed makes the file unreadable. An error dialog appears
        // instead of the success toast, and the favourites stay at 3.
        pick(settings, file("ID\n\"4,dormir\n"), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Import failed", shadowOf(error).getTitle().toString());
        assertEquals("The file could not be read. Choose a CSV file exported from this app.", shadowOf(error).getMessage().toString());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("3", verbIds(VerbContentProvider.FAVOURITES_URI, "verb._id"));
        // Replace reads the whole file before it empties the favourites.
        pick(settings, file("ID\n\"4,dormir\n"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Import failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("3", verbIds(VerbContentProvider.FAVOURITES_URI, "verb._id"));
    }
}
