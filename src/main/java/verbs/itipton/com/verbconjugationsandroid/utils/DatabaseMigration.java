/*
 * Carries a user's favourites and history from an older "verbs*.db" file into a new database.
 * userDataFromOldDatabase picks the most recently modified candidate other than the current file
 * and reads it read-only into a DatabaseMigrationSettings holder. insertUserData then writes that
 * holder into the already open new database. The holder is the only thing passed between the two
 * calls, and a null holder means there is nothing to migrate.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DatabaseMigration {

    /**
     * Holds the read values: verb ids of favourites, and history as verb id mapped to timestamp in
     * the order the rows were read.
     */
    public static class DatabaseMigrationSettings {
        List<Long> favourites;
        LinkedHashMap<Long,Long> historyItems;

        public DatabaseMigrationSettings(List<Long> favourites, LinkedHashMap<Long,Long> historyItems) {
            this.favourites = favourites;
            this.historyItems = historyItems;
        }
    }

    /**
     * Returns null when the directory is missing, when no candidate file exists, or when any
     * exception occurs while reading, for example when a table is absent in an older file.
     */
    public static DatabaseMigrationSettings userDataFromOldDatabase(File dir, String currentDatabaseName) {
        try {
        if (!dir.exists()) {
            return null;
        }

        ArrayList<File> files = getFiles(dir, currentDatabaseName);
        if (files.isEmpty()) {
            return null;
        }

        // Sort files. The last modified is at the top of the list
        files.sort(new FileDateDescendingComparator());

        // Opened read-only, so reading never changes the old file, and closed after the reads.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(files.get(0).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY)) {

            // Get the favourites
            ArrayList<Long> favourites = new ArrayList<>();
            // Favourites are collected in the order the query returns them, with duplicates kept.
            Cursor cursor = db.query("favourite", new String[]{"verbid"}, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    favourites.add(cursor.getLong(cursor.getColumnIndexOrThrow("verbid")));
                }
            } finally {
                cursor.close();
            }

            // Get the history items
            LinkedHashMap<Long,Long> historyItems = new LinkedHashMap<>();
            // The map is keyed by verb id, so a verb repeated in the old history keeps its first
            // position but takes the later row's timestamp. For example, rows (7, 100) then (7,
            // 200) become the single entry 7 → 200.
            cursor = db.query("history", new String[]{"timestamp", "verbid"}, null, null, null, null, null, null);

            try {
                while (cursor.moveToNext()) {
                    int verbIdColumn = cursor.getColumnIndexOrThrow("verbid");
                    int timestampColumn = cursor.getColumnIndexOrThrow("timestamp");
                    historyItems.put(cursor.getLong(verbIdColumn), cursor.getLong(timestampColumn));
                }
            } finally {
                cursor.close();
            }

            return new DatabaseMigrationSettings(favourites, historyItems);
        }
        } catch (Exception ex) {
            Log.e("VERBS", "An error occurred when getting migrations. Most likely old database which doesn't have favourites..", ex);
            return null;
        }
    }

    private static ArrayList<File> getFiles(final File dir, final String currentDatabaseName) {
        final ArrayList<File> files = new ArrayList<>();
        // dir.list() gives null on an I/O error; that case falls through to an empty list, which
        // the caller treats as nothing to migrate.
        String[] fileNames = dir.list();
        if (fileNames != null) {
            for (final String fileName: fileNames) {
                // Keeps only names starting with "verbs" and ending with ".db", and excludes the
                // database currently in use so it is never read as its own source.
                if (!currentDatabaseName.equals(fileName) && fileName.endsWith(".db") && fileName.startsWith("verbs")) {
                    files.add(new File(dir, fileName));
                }
            }
        }
        return files;
    }

    public static void insertUserData(DatabaseMigrationSettings migrationSettings, SQLiteDatabase db) {
        // A null holder, which is the failure result of userDataFromOldDatabase, inserts nothing.
        if (migrationSettings != null) {
            // Insert the favourites
            for (final Long favourite: migrationSettings.favourites) {
                ContentValues values = new ContentValues();
                values.put("verbid", favourite);
                db.insert("favourite", null, values);
            }

            // Add the history items
            final LinkedHashMap<Long,Long> historyItems = migrationSettings.historyItems;
            // Inserts one history row per distinct verb, in the holder's order, with the timestamp
            // read from the old file.
            for (final Long verbId: historyItems.keySet()) {
                final Long timestamp = historyItems.get(verbId);
                ContentValues values = new ContentValues();
                values.put("verbid", verbId);
                values.put("timestamp", timestamp);
                db.insert("history", null, values);
            }
        }
    }
}
