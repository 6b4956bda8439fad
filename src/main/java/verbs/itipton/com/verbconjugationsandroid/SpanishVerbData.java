/*
 * Provides the app's SQLite database by building it from bundled raw resource chunks instead of
 * letting SQLiteOpenHelper create it. Callers run createDataBase before openDataBase.
 * createDataBase checks whether the file opens; if it does not, it reads user data from an older
 * database, writes the new file and removes the other files in the directory. openDataBase then
 * opens the file and reinserts that user data. The readable and writable getters return the
 * database opened there.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import verbs.itipton.com.verbconjugationsandroid.utils.DatabaseMigration;

public class SpanishVerbData extends SQLiteOpenHelper {

	//File name of the application database.
    private static final String DB_NAME = "verbs58.db";
	private final Context context;
    /**
     * Set only by openDataBase; it stays null until then, so the overridden getters return null if
     * they are called first.
     */
    private SQLiteDatabase dataBase;
    /**
     * Holds user data read from an old database during createDataBase. It is non-null only when
     * this instance rebuilt the file, and that is what makes openDataBase replay it.
     */
    private DatabaseMigration.DatabaseMigrationSettings migrationSettings = null;
 
    public SpanishVerbData(Context context) {
        // Version 1 is passed and onCreate and onUpgrade are empty, so the schema and content come
        // only from the copied file.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public File getDatabasePath(){
        return getDatabaseFilePath().getParentFile();
    }

    public File getDatabaseFilePath() {
        return context.getDatabasePath(DB_NAME);
    }
 
    public void createDataBase() throws IOException{
        if(!checkDataBase()){
            // Must run before deleteOldDatabase, which removes the older files this call reads
            // from.
            migrationSettings = DatabaseMigration.userDataFromOldDatabase(getDatabasePath(), DB_NAME);
            this.copyDataBase();
            // Runs after the copy because it keeps only the entry named DB_NAME, which the copy
            // has just written.
            deleteOldDatabase();
         }

 
    }

    public void openDataBase() throws SQLException {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                getDatabaseFilePath().getAbsolutePath(),
                null,
                SQLiteDatabase.OPEN_READWRITE
        );

        dataBase = db;

        // Non-null only when createDataBase rebuilt the file earlier on this same instance.
        if (migrationSettings != null) {
            DatabaseMigration.insertUserData(migrationSettings, db);
        }
    }
 
    @Override
	public synchronized void close() {
    	if(dataBase != null) {
			dataBase.close();
		}
    	super.close();

	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Bypasses the helper's own opening logic and returns whatever openDataBase stored, or
		// null.
		return this.dataBase;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return this.dataBase;
	}

	private boolean checkDataBase(){
    	 
    	SQLiteDatabase checkDB = null;
 
    	try{
    		// A failed open throws SQLiteException and leaves checkDB null, so the method returns
    		// false and createDataBase rebuilds the file.
    		checkDB = SQLiteDatabase.openDatabase(
    				getDatabaseFilePath().getAbsolutePath(),
                    null,
                    SQLiteDatabase.OPEN_READWRITE
            );
    	}catch(SQLiteException e){
    		Log.e("itipton", "Unable to check for DB");
    		e.printStackTrace();
    	}
 
    	if(checkDB != null) checkDB.close();

    	return checkDB != null;
    }

    private void deleteOldDatabase() {
        for (String s : getDatabasePath().list()) {
            // Any entry whose name differs from DB_NAME is deleted, whatever it holds.
            if (!DB_NAME.equals(s)) {
                new File(getDatabasePath(), s).delete();
            }
        }
    }

    private void copyDataBase() throws IOException {
        File databaseDir = getDatabasePath();
        if(!databaseDir.exists())
        {
            databaseDir.mkdir();
        }

		byte[] buffer = new byte[1024];
		int bytes;
        // The database is shipped split into raw resource chunks, concatenated here in order
        int [] rawIds = {
                R.raw.verb_aa, R.raw.verb_ab, R.raw.verb_ac,
                R.raw.verb_ad, R.raw.verb_ae, R.raw.verb_af,
                R.raw.verb_ag, R.raw.verb_ah, R.raw.verb_ai,
                R.raw.verb_aj, R.raw.verb_ak, R.raw.verb_al,
                R.raw.verb_am, R.raw.verb_an, R.raw.verb_ao,
                R.raw.verb_ap, R.raw.verb_aq, R.raw.verb_ar,
                R.raw.verb_as, R.raw.verb_at, R.raw.verb_au,
                R.raw.verb_av, R.raw.verb_aw, R.raw.verb_ax,
                R.raw.verb_ay, R.raw.verb_az, R.raw.verb_ba,
                R.raw.verb_bb, R.raw.verb_bc, R.raw.verb_bd,
                R.raw.verb_be, R.raw.verb_bf, R.raw.verb_bg,
                R.raw.verb_bh, R.raw.verb_bi, R.raw.verb_bj,
                R.raw.verb_bk, R.raw.verb_bl, R.raw.verb_bm,
                R.raw.verb_bn, R.raw.verb_bo, R.raw.verb_bp,
                R.raw.verb_bq};

		// Files.newOutputStream truncates an existing file by default, so an earlier partial copy
		// is overwritten rather than appended to.
		try (OutputStream os = Files.newOutputStream(getDatabaseFilePath().toPath())) {
            for (int rawId : rawIds) {
                try (InputStream is = context.getResources().openRawResource(rawId)) {
                    // read returns -1 at the end of each chunk, which ends the inner loop; each
                    // pass copies up to 1024 bytes, and chunks are appended in rawIds order.
                    while ((bytes = is.read(buffer))>0) {
                        os.write(buffer, 0, bytes);
                    }
                }
            }
            os.flush();
        }
    }
}
