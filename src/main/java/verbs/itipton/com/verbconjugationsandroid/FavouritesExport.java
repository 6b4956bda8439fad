/*
 * Moves the user's favourite verbs between the app's content provider and a CSV file. Export
 * queries the favourites URI for each verb's id, its text in the learning-language column and its
 * text in the translation column. It writes them as quoted CSV into the app's files directory and
 * hands the file to a share chooser through a FileProvider URI. Import reads a CSV from any
 * content URI, keeps only the first column as a verb id, and re-inserts those ids as favourite
 * rows, optionally clearing existing favourites first. The Activity passed in supplies the
 * resolver, strings and preferences for both directions.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "ConstantConditions"})
public class FavouritesExport {

  // Serves both as the Context for the resolver, files and preferences and as the Activity that
  // starts the share chooser.
  private final Activity context;

  public FavouritesExport(final Activity context) {
    super();
    this.context = context;
  }

  // Quotes one CSV field by doubling embedded quotes and wrapping the result, so commas or quotes
  // in a verb or translation stay inside the field; for example a"b becomes "a""b".
  private String escapeCsvValue(final String value) {
    final var escaped = value.replace("\"", "\"\"");
    return String.format("\"%s\"", escaped);
  }

  // Builds the provider URI from the package name, so the query targets verbs/favourites on this
  // app's own provider. The projection aliases verb._id as ID with distinct, and that alias is the
  // name read back per row; rows come sorted by the learning-language column. The header uses
  // localized labels, and a null cursor yields a header-only file that is still shared. The cursor
  // is closed in finally, so it is released even when opening or writing the file throws.
  @SuppressLint("Recycle")
  public void exportFavourites() throws IOException {
    final var languageField = AppUtils.getLanguageField(context);
    final var translationField = getTranslationField();
    final var providerUri = Uri.parse("content://" + String.format("%s.VerbContentProvider", context.getPackageName()) + "/verbs");
    final var favouritesUri = Uri.withAppendedPath(providerUri, "favourites");
    final var projection = new String[]{String.format("distinct %s.%s as ID", "verb", "_id"), languageField, translationField};
    final var file = new File(context.getFilesDir(), "favourites.csv");
    // The delimiter includes a space, so every field after the first is written with a leading
    // space before its opening quote.
    final var delimiter = ", ";
    final var cursor = context.getContentResolver().query(favouritesUri, projection, null, null, languageField);
    try (final var outputStream = new FileOutputStream(file); final var writer = new OutputStreamWriter(outputStream)) {
      writer.write(String.join(delimiter, escapeCsvValue(context.getString(R.string.settings_export_file_id)), escapeCsvValue(context.getString(R.string.settings_export_file_verb)), escapeCsvValue(context.getString(R.string.settings_export_file_translation))) + "\n");
      if (cursor != null) {
        while (cursor.moveToNext()) {
          final var id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
          final var language = cursor.getString(cursor.getColumnIndexOrThrow(languageField));
          final var translation = cursor.getString(cursor.getColumnIndexOrThrow(translationField));
          writer.write(String.join(delimiter, escapeCsvValue(String.valueOf(id)), escapeCsvValue(language), escapeCsvValue(translation)) + "\n");
        }
      }
      final var uri = FileProvider.getUriForFile(context, "com.itipton.spanishverbs.provider", file);
      final var intent = new Intent(Intent.ACTION_SEND);
      // The read-permission grant lets the receiving app open the content URI without access to
      // this app's private files directory.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setType("text/csv");
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      context.startActivity(Intent.createChooser(intent, "Share File"));
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  // Parsing finishes before any provider change, and a URI that cannot be opened is logged rather
  // than thrown. The header row is skipped and only the first column is used, so a file from
  // exportFavourites is read back by its ID column. One change notification is sent after all
  // inserts rather than one per row.
  public void importFavourites(final Uri uri, final boolean replace) throws IOException, CsvException {
    try (final var parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
      if (parcelFileDescriptor == null) {
        Log.e("MainActivity", "File not found.");
        return;
      }
      final var fileDescriptor = parcelFileDescriptor.getFileDescriptor();
      final List<String[]> rows;
      try (final var csvReader = new CSVReader(new FileReader(fileDescriptor))) {
        csvReader.skip(1);
        rows = csvReader.readAll();
      }
      // Clearing happens after the file is parsed, so a CsvException leaves the favourites as they
      // were.
      if (replace) {
        context.getContentResolver().delete(VerbContentProvider.FAVOURITES_URI, null, null);
      }
      for (final var row : rows) {
        // Empty rows and ids below zero are dropped; for example "42" imports as 42, while "abc",
        // "-3" or " 42" with a leading space all end up below zero and are skipped.
        if (row.length < 1) continue;
        final var id = intValue(row[0]);
        if (id < 0) continue;
        // Deleting the id before inserting it leaves one favourite row per verb, even when the id
        // repeats in the file or is already a favourite.
        context.getContentResolver().delete(VerbContentProvider.FAVOURITES_URI, String.format("%s=?", "verbid"), new String[]{String.valueOf(id)});
        final var values = new ContentValues();
        values.put("verbid", id);
        context.getContentResolver().insert(VerbContentProvider.FAVOURITES_URI, values);
      }
      context.getContentResolver().notifyChange(VerbContentProvider.FAVOURITES_URI, null);
    } catch (FileNotFoundException e) {
      Log.e("MainActivity", "File not found.", e);
    }
  }

  // Returns -1 as the reject marker for null, blank or non-numeric input; the value is not trimmed
  // before parsing.
  private Integer intValue(final String value) {
    if (value == null || value.trim().isEmpty()) return -1;
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  // Picks the translation column name. A recognized two-letter code in the stored
  // translation_language preference wins; otherwise the device locale's language is matched by
  // prefix, and anything else falls back to english. For example, an empty preference on a device
  // whose language is pt gives portuguese.
  private String getTranslationField() {
    final var preferences = context.getSharedPreferences("com.example.sv", Context.MODE_PRIVATE);
    final var language = preferences.getString("translation_language", "");
    if ("en".equals(language)) return "english";
    if ("fr".equals(language)) return "french";
    if ("de".equals(language)) return "german";
    if ("es".equals(language)) return "spanish";
    if ("pt".equals(language)) return "portuguese";
    if ("it".equals(language)) return "italian";
    if ("nl".equals(language)) return "dutch";
    if ("ar".equals(language)) return "arabic";
    if ("tr".equals(language)) return "turkish";
    final var deviceLanguage = Locale.getDefault().getLanguage();
    if (deviceLanguage.toLowerCase(Locale.getDefault()).startsWith("pt")) return "portuguese";
    if (deviceLanguage.toLowerCase(Locale.getDefault()).startsWith("fr")) return "french";
    if (deviceLanguage.toLowerCase(Locale.getDefault()).startsWith("de")) return "german";
    if (deviceLanguage.toLowerCase(Locale.getDefault()).startsWith("nl")) return "dutch";
    if (deviceLanguage.toLowerCase(Locale.getDefault()).startsWith("it")) return "italian";
    if (deviceLanguage.toLowerCase(Locale.getDefault()).startsWith("ar")) return "arabic";
    if (deviceLanguage.toLowerCase(Locale.getDefault()).startsWith("tr")) return "turkish";
    if (deviceLanguage.toLowerCase(Locale.getDefault()).startsWith("es")) return "spanish";
    return "english";
  }
}
