/*
 * Gives the app read and write access to a SQLite database, book.db, that ships as an asset and is
 * copied into the app's database folder. createDataBase copies it on first run, and open() copies
 * it again when DatabaseHelper.onUpgrade sets its upgrade flag because DATABASE_VERSION has risen.
 * Every query and update goes through the shared db field, so open() must run before any of them,
 * and close() releases it. Tags live in one table, while sessions live in two tables with the same
 * columns, chosen by the isEnglish flag. getAllImages hands out image URLs with type codes, and
 * updateImage takes them back to record where each file was stored locally.
 */
package com.valtavel.dastan.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valtavel.dastan.entities.ImageEntity;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.entities.TagEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBAdapter {


    /**
     * The same name serves as the asset file to copy from and as the database file the helper
     * opens, so both must stay equal.
     */
    String DATABASE_NAME = "book.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, after which open()
     * copies the asset file over the existing one.
     */
    int DATABASE_VERSION = 10;

    // TAGs
    String TAG_TABLE = "tags";
    /**
     * The default and English session tables are both read through sessionAllColumns, so each must
     * hold every column in that list.
     */
    String SESSION_TABLE = "sessions";
    String EN_SESSION_TABLE = "en_sessions";
    /**
     * This column also links each session row to its tag, and getSessions filters the session
     * tables on it.
     */
    String KEY_TAG_ID = "tid";
    String KEY_TAG_TITLE = "title";
    String KEY_TAG_EN_TITLE = "en_title";
    String KEY_TAG_ICON_URL = "icon_url";
    String KEY_TAG_ICON_PATH = "icon_path";
    String KEY_TAG_BACKGROUND_URL = "background_url";
    String KEY_TAG_BACKGROUND_PATH = "background_path";

    // Sessions
    String KEY_TAG_SESSION_NUMBER = "session_number";
    String KEY_SESSION_ID = "sid";
    /**
     * Tags and sessions both use a column named title, so this key and KEY_TAG_TITLE must stay
     * equal.
     */
    String KEY_SESSION_TITLE = "title";
    String KEY_SESSION_IMAGE_URL = "image_url";
    String KEY_SESSION_IMAGE_PATH = "image_path";
    String KEY_SESSION_DESCRIPTION = "description";
    String KEY_SESSION_FAVORITE = "favorite";

    String[] tagAllColumns = {KEY_TAG_ID, KEY_TAG_TITLE, KEY_TAG_EN_TITLE, KEY_TAG_ICON_URL,
            KEY_TAG_ICON_PATH, KEY_TAG_BACKGROUND_URL, KEY_TAG_BACKGROUND_PATH, KEY_TAG_SESSION_NUMBER};

    /**
     * getAllSessions reads its cursor by position 0 to 6, so reordering this array would change
     * what each of those positions holds there.
     */
    String[] sessionAllColumns = {KEY_SESSION_ID, KEY_TAG_ID, KEY_SESSION_TITLE, KEY_SESSION_IMAGE_URL,
            KEY_SESSION_IMAGE_PATH, KEY_SESSION_DESCRIPTION, KEY_SESSION_FAVORITE};

    Context context;
    DatabaseHelper DBHelper;
    /**
     * Stays null until open() runs, and every query method reads it directly.
     */
    SQLiteDatabase db;

    public DBAdapter(Context context) {
        // Creating the helper neither creates nor opens the file; that waits for a
        // getReadableDatabase or getWritableDatabase call.
        this.context = context;
        this.DBHelper = new DatabaseHelper(context);
    }

    // ---opens the database---
    public DBAdapter open() {
        // This call runs the helper's onCreate, onUpgrade and onOpen as needed, and onUpgrade only
        // records that a copy is due.
        this.db = DBHelper.getWritableDatabase();
        // An upgrade found while opening copies the asset only once the helper has closed the old
        // file, and the copy is then opened.
        if (DBHelper.upgrade) {
            // Clearing the flag first means a later open() copies again only if onUpgrade runs
            // again.
            DBHelper.upgrade = false;
            // The helper must let go of the file before copyDataBase renames the new copy over it.
            close();
            copyDataBase();
            this.db = DBHelper.getWritableDatabase();
        }
        return this;
    }

    // ---closes the database---
    public void close() {

        // Closes the connection held by the helper; db keeps its old reference, so open() must run
        // again before any further query.
        DBHelper.close();

    }


    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() {

        // Only the presence of the file is checked, so any file left from an earlier run counts as
        // an existing database and is not replaced here.
        boolean mDataBaseExist = checkDataBase();
        Log.e("db", "database exists: " + mDataBaseExist);

        if (!mDataBaseExist) {
            // Opening once makes the helper create the databases folder and an empty file, and
            // copyDataBase needs that folder for its temporary file.
            this.DBHelper.getReadableDatabase();

            try {

                //Copy the database from assests
                copyDataBase();

            } catch (Exception mIOException) {
                mIOException.printStackTrace();
                // The empty database made above goes, so the next launch copies again.
                context.deleteDatabase(DATABASE_NAME);
                // An Error is thrown rather than an Exception, so callers that catch Exception do
                // not swallow it.
                throw new Error("Error copying database !!!!!!!!");

            } finally {
                // Runs on success and on failure, so the helper never keeps the file open after
                // this method.
                this.close();
            }
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        boolean mDataBase = false;
        try {
            // getDatabasePath gives the full path inside the app's databases folder, the same
            // place copyDataBase writes to.
            final String mPath = context.getDatabasePath(DATABASE_NAME).getPath();
            final File mFile = new File(mPath);
            mDataBase = mFile.exists();

        } catch (SQLiteException mSQLiteException) {
            mDataBase = false;

            mSQLiteException.printStackTrace();


        }
        if (mDataBase) {
            return true;

        } else {
            return false;
        }
    }


    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private void copyDataBase() {

        // Called by createDataBase on first run and by open() after an upgrade, both times while
        // the helper is closed.
        try {

            //Open your local db as the input stream
            InputStream mInputStream = context.getAssets().open(DATABASE_NAME);
            // Path to the just created empty db
            final String outFileName = context.getDatabasePath(DATABASE_NAME).getPath();
            final File tmpFile = new File(outFileName + ".tmp");

            //Open a file beside the db as the output stream; it replaces the db once complete
            OutputStream mOutputStream = new FileOutputStream(tmpFile);

            // transfer bytes from the inputfile to the outputfile
            final byte[] buffer = new byte[1024];
            // read returns -1 at the end of the asset, which ends the loop.
            int length;
            while ((length = mInputStream.read(buffer)) > 0) {
                mOutputStream.write(buffer, 0, length);
            }
            //Close the streams
            mOutputStream.flush();
            mOutputStream.close();
            mInputStream.close();
            // renameTo reports failure by returning false, not by throwing, so this check turns
            // that into an exception the catch below rethrows.
            if (!tmpFile.renameTo(new File(outFileName)))
                throw new IOException("cannot replace " + outFileName);
            Log.e("db", "end of copying database");

        } catch (Exception mException) {
            // Failures are logged and rethrown, and a partial copy never replaces the database.
            Log.e("db", "" + mException.getMessage());
            mException.printStackTrace();
            // Wrapping keeps the method free of checked exceptions. createDataBase catches this,
            // while open() lets it reach its caller.
            throw new RuntimeException(mException);

        }
    }


    /**
     * Inner class, so it reads the outer DATABASE_NAME and DATABASE_VERSION.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Set by onUpgrade inside getWritableDatabase, then read and cleared by open().
         */
        boolean upgrade;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        /**
         * Creates no tables; the schema and rows come from the copied asset.
         */
        public void onCreate(SQLiteDatabase db) {
            try {
                Log.e("DBAdapter", "Creating database...");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Runs on every open, keeping the database out of write-ahead log mode so its data
            // stays in the single book.db file.
            db.disableWriteAheadLogging();
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version increases re-copy, in open() once this database is closed. A lower
            // version goes to the default onDowngrade, which throws.
            if (newVersion > oldVersion) {
                upgrade = true;
            }
        }
    }

    // get
    public ArrayList<TagEntity> getTags() {
        // moveToFirst on an empty cursor leaves it past the last row, so an empty table gives an
        // empty list.
        ArrayList<TagEntity> list = new ArrayList<TagEntity>();
        Cursor c = db.query(TAG_TABLE, tagAllColumns, null, null, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int id = c.getInt(c.getColumnIndexOrThrow(KEY_TAG_ID));
            String title = c.getString(c.getColumnIndexOrThrow(KEY_TAG_TITLE));
            String en_title = c.getString(c.getColumnIndexOrThrow(KEY_TAG_EN_TITLE));
            // A null icon or background URL is turned into an empty string, matching the
            // empty-string checks in addTag and getAllImages, while the path columns may still
            // come back null.
            String iconUrl = c.getString(c.getColumnIndexOrThrow(KEY_TAG_ICON_URL)) == null ? "" : c.getString(c.getColumnIndexOrThrow(KEY_TAG_ICON_URL));
            String iconPath = c.getString(c.getColumnIndexOrThrow(KEY_TAG_ICON_PATH));
            String backgroundUrl = c.getString(c.getColumnIndexOrThrow(KEY_TAG_BACKGROUND_URL)) == null ? "" : c.getString(c.getColumnIndexOrThrow(KEY_TAG_BACKGROUND_URL));
            String backgroundPath = c.getString(c.getColumnIndexOrThrow(KEY_TAG_BACKGROUND_PATH));
            int sessionNumber = c.getInt(c.getColumnIndexOrThrow(KEY_TAG_SESSION_NUMBER));
            list.add(new TagEntity(id, title, en_title, iconUrl, iconPath, backgroundUrl, backgroundPath, sessionNumber));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    public void addTags(ArrayList<TagEntity> newTags) {

        // Each tag is inserted on its own with no surrounding transaction, so one failing tag is
        // logged and the rest are still added.
        for (TagEntity tag : newTags) {
            addTag(tag);
        }
    }

    public void addTag(TagEntity tag) {
        try {
            ContentValues values = new ContentValues();
            // The icon columns are written only when the icon URL is non-empty, and a null icon
            // URL throws and is caught below. The other columns are always written.
            values.put(KEY_TAG_SESSION_NUMBER, tag.getSessionNumber());
            values.put(KEY_TAG_ID, tag.getId());
            values.put(KEY_TAG_TITLE, tag.getTitle());
            values.put(KEY_TAG_EN_TITLE, tag.getEn_title());
            if (!tag.getIconUrl().equals("")) {
                values.put(KEY_TAG_ICON_URL, tag.getIconUrl());
                values.put(KEY_TAG_ICON_PATH, tag.getIconPath());
            }
            values.put(KEY_TAG_BACKGROUND_URL, tag.getBackgroundUrl());
            values.put(KEY_TAG_BACKGROUND_PATH, tag.getBackgroundPath());
            // insert reports a failed row by returning -1 instead of throwing, and that value is
            // ignored, so such a row is dropped without the log line below.
            db.insert(TAG_TABLE, null, values);
        } catch (Exception e) {
            Log.e("DB", "error: addTag: " + tag.getTitle());
            e.printStackTrace();
        }

    }

    public void updateTagsSessionCount(TagEntity tag) {

        ContentValues values = new ContentValues();
        values.put(KEY_TAG_SESSION_NUMBER, tag.getSessionNumber());
        // i is the number of rows changed, 0 when no tag has this tid. Only the session_number
        // column is touched.
        int i = db.update(TAG_TABLE, values, KEY_TAG_ID + " = " + tag.getId(), null);
        Log.e("db", "update: " + tag.getTitle() + " -> " + tag.getSessionNumber() + "  res:" + i);
    }

    //sessions
    public ArrayList<SessionEntity> getSessions(int tid, boolean isEnglish) {
        ArrayList<SessionEntity> sessions = new ArrayList<SessionEntity>();

        // The tag id is an int, so putting it straight into the clause gives a plain numeric
        // comparison.
        Cursor c = db.query(isEnglish ? EN_SESSION_TABLE : SESSION_TABLE, sessionAllColumns, KEY_TAG_ID + "=" + tid,
                null, null, null, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            int id = c.getInt(c.getColumnIndexOrThrow(KEY_SESSION_ID));
            int tagId = c.getInt(c.getColumnIndexOrThrow(KEY_TAG_ID));
            String title = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_TITLE));
            String imageUrl = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_URL)) == null ? ""
                    : c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_URL));
            String imagePath = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_PATH));
            String description = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_DESCRIPTION));
            // The favorite column holds an integer, and any nonzero value reads as true.
            boolean favorite = c.getInt(c.getColumnIndexOrThrow(KEY_SESSION_FAVORITE)) != 0;
            Log.e("db", "session: " + title + " : " + imagePath);
            sessions.add(new SessionEntity(id, tagId, title, imageUrl, imagePath, description, favorite));
            c.moveToNext();
        }
        c.close();
        return sessions;
    }

    /**
     * Always reads the default session table, whatever the language.
     */
    public ArrayList<SessionEntity> getAllSessions(int default_items_count) {
        ArrayList<SessionEntity> sessions = new ArrayList<SessionEntity>();
        Cursor c = db.query(SESSION_TABLE, sessionAllColumns, null,
                null, null, null, null, "0," + default_items_count);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Positions follow sessionAllColumns: 0 sid, 1 tid, 2 title, 3 image_url, 4
            // image_path, 5 description, 6 favorite.
            int id = c.getInt(0);
            int tagId = c.getInt(1);
            String title = c.getString(2);
            String imageUrl = c.getString(3) == null ? "" : c.getString(3);
            String imagePath = c.getString(4);
            String description = c.getString(5);
            boolean favorite = (c.getInt(6) == 0) ? false : true;
            sessions.add(new SessionEntity(id, tagId, title, imageUrl, imagePath, description, favorite));
            c.moveToNext();
        }
        c.close();
        Log.e("db", "get favorite: " + sessions.size());
        return sessions;
    }

    public void addSessions(ArrayList<SessionEntity> newSessions) {
        for (SessionEntity session : newSessions) {
            addSession(session);
        }
    }

    /**
     * Writes to the default session table only and leaves the favorite column out of the insert.
     */
    public void addSession(SessionEntity session) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SESSION_ID, session.getId());
            values.put(KEY_TAG_ID, session.getTagId());
            values.put(KEY_SESSION_TITLE, session.getTitle());
            values.put(KEY_SESSION_IMAGE_URL, session.getImageUrl());
            values.put(KEY_SESSION_IMAGE_PATH, session.getImagePath());
            values.put(KEY_SESSION_DESCRIPTION, session.getDescription());
            // As in addTag, a row that fails to insert yields -1 here rather than an exception.
            db.insert(SESSION_TABLE, null, values);
        } catch (Exception e) {
            Log.e("DB", "error: add Session: " + session.getTitle());
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty list when the query throws, for example on null input, because the catch
     * below swallows the error.
     */
    public ArrayList<SessionEntity> searchInSessions(String input, boolean isEnglish) {
        ArrayList<SessionEntity> result = new ArrayList<SessionEntity>();
        try {
            String whereClause = null;
            String[] whereArgs = null;
            // Empty input adds no filter, so every row of the chosen table comes back.
            if (!input.equals("")) {
                whereClause = KEY_SESSION_TITLE + " LIKE ? OR " + KEY_SESSION_DESCRIPTION + " LIKE ? ";
                // Input "sea" becomes "%sea%", matching any row whose title or description
                // contains it. The value is bound as an argument, so quotes in it cannot alter the
                // clause, but any % or _ it contains acts as a wildcard.
                whereArgs = new String[]{"%" + input + "%", "%" + input + "%"};
            }

            Cursor c = db.query(isEnglish ? EN_SESSION_TABLE : SESSION_TABLE, sessionAllColumns, whereClause,
                    whereArgs, null, null, KEY_TAG_ID);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                int id = c.getInt(c.getColumnIndexOrThrow(KEY_SESSION_ID));
                int tagId = c.getInt(c.getColumnIndexOrThrow(KEY_TAG_ID));
                String title = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_TITLE));
                String imageUrl = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_URL)) == null ? "" : c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_URL));
                String imagePath = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_PATH));
                String description = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_DESCRIPTION));
                boolean isFavorite = (c.getInt(c.getColumnIndexOrThrow(KEY_SESSION_FAVORITE)) == 0) ? false : true;

                Log.e("db", "session: " + title + " : " + imagePath);
                result.add(new SessionEntity(id, tagId, title, imageUrl, imagePath, description, isFavorite));
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            Log.e("db: search", "" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public void updateSessionFavoriteState(int id, boolean isFavorite, boolean isEnglish) {
        try {
            ContentValues values = new ContentValues();
            // Stored as 1 or 0, so getFavoriteSessions' favorite=1 filter finds exactly the rows
            // marked here.
            values.put(KEY_SESSION_FAVORITE, isFavorite ? 1 : 0);
            db.update(isEnglish ? EN_SESSION_TABLE : SESSION_TABLE, values, KEY_SESSION_ID + "= ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Log.e("DB", "error: update Session: ");
            e.printStackTrace();
        }
    }

    //types
    // 1 - tag icon
    // 2 - tag background
    // 3 - session image
    public ArrayList<ImageEntity> getAllImages(boolean isEnglish) {
        // The type codes set here are the ones updateImage switches on to know which column to
        // fill.
        ArrayList<ImageEntity> list = new ArrayList<ImageEntity>();

        String[] tagSelections = {KEY_TAG_ICON_URL, KEY_TAG_ICON_PATH, KEY_TAG_BACKGROUND_URL, KEY_TAG_BACKGROUND_PATH};
        String[] sessionSelection = {KEY_SESSION_IMAGE_URL, KEY_SESSION_IMAGE_PATH};
        try {
            Cursor cTag = db.query(TAG_TABLE, tagSelections, null, null, null, null, null);
            // Tags come from their single table, while session images come only from the chosen
            // language table.
            Cursor cSession = db.query(isEnglish ? EN_SESSION_TABLE : SESSION_TABLE, sessionSelection, null, null, null, null, null);
            cTag.moveToFirst();
            while (!cTag.isAfterLast()) {

                String iconUrl = cTag.getString(0) == null ? "" : cTag.getString(0);
                String iconPath = cTag.getString(1);
                String backUrl = cTag.getString(2) == null ? "" : cTag.getString(2);
                String backPath = cTag.getString(3);
                // Rows whose URL is empty or null produce no entry. A tag with an icon URL but no
                // background URL adds one type 1 entry.
                if (!iconUrl.equals(""))
                    list.add(new ImageEntity(iconUrl, iconPath, 1));
                if (!backUrl.equals(""))
                    list.add(new ImageEntity(backUrl, backPath, 2));
                cTag.moveToNext();
            }

            cSession.moveToFirst();
            while (!cSession.isAfterLast()) {
                String imageUrl = cSession.getString(0) == null ? "" : cSession.getString(0);
                // Session paths become empty strings when null, but tag paths above are passed
                // through as they are, possibly null.
                String imagePath = cSession.getString(1) == null ? "" : cSession.getString(1);
                if (!imageUrl.equals(""))
                    list.add(new ImageEntity(imageUrl, imagePath, 3));
                cSession.moveToNext();
            }
            cTag.close();
            cSession.close();

        } catch (Exception e) {
            // An exception partway returns whatever entries were already collected.
            e.printStackTrace();
        }

        return list;
    }

    public SessionEntity getSessionById(int id_, boolean isEnglish) {
        try {
            String tbl_name = isEnglish ? EN_SESSION_TABLE : SESSION_TABLE;
            // SELECT * is read through getColumnIndexOrThrow, so the table's column order does not
            // matter here.
            String query = "SELECT * FROM " + tbl_name +
                    " WHERE " + KEY_SESSION_ID + "=" + id_;

            Cursor c = db.rawQuery(query, null);

            // Returns the first matching row; with no match, or on any exception, the method
            // returns null.
            if (c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndexOrThrow(KEY_SESSION_ID));
                int tagId = c.getInt(c.getColumnIndexOrThrow(KEY_TAG_ID));
                String title = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_TITLE));
                String imageUrl = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_URL)) == null ? ""
                        : c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_URL));
                String imagePath = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_PATH));
                String description = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_DESCRIPTION));
                boolean isFavorite = c.getInt(c.getColumnIndexOrThrow(KEY_SESSION_FAVORITE)) != 0;
                Log.e("db", "session: " + title + " : " + imagePath);
                c.close();
                return new SessionEntity(id, tagId, title, imageUrl, imagePath, description, isFavorite);

            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Each entry is applied on its own, with no surrounding transaction.
     */
    public void updateImage(ArrayList<ImageEntity> list) {
        for (ImageEntity img : list)
            updateImage(img);
    }

    public void updateImage(ImageEntity img) {
        // Types 1 to 3 match the codes produced by getAllImages; any other type is ignored.
        switch (img.getType()) {
            case 1:
                updateTagIcon(img.getUrl(), img.getPath());
                break;
            case 2:
                updateTagBackground(img.getUrl(), img.getPath());
                break;
            case 3:
                updateSessionImage(img.getUrl(), img.getPath());
                break;
            default:
                break;
        }
    }

    private void updateTagIcon(String url, String path) {

        ContentValues values = new ContentValues();
        values.put(KEY_TAG_ICON_PATH, path);
        // Every tag whose icon URL equals url gets this path, so tags sharing one URL end up
        // sharing one stored file.
        db.update(TAG_TABLE, values, KEY_TAG_ICON_URL + " = ?", new String[]{url});

    }

    private void updateTagBackground(String url, String path) {

        ContentValues values = new ContentValues();
        values.put(KEY_TAG_BACKGROUND_PATH, path);
        // Matches on the background URL, so the same rule holds: every tag with that URL receives
        // the path.
        db.update(TAG_TABLE, values, KEY_TAG_BACKGROUND_URL + " = ?", new String[]{url});

    }

    private void updateSessionImage(String url, String path) {

        ContentValues values = new ContentValues();
        values.put(KEY_SESSION_IMAGE_PATH, path);
        // Rows are matched by URL rather than by id, so every session using the image is updated.
        db.update(SESSION_TABLE, values, KEY_SESSION_IMAGE_URL + " = ?", new String[]{url});
        // The downloaded file serves the English rows with this URL as well.
        db.update(EN_SESSION_TABLE, values, KEY_SESSION_IMAGE_URL + " = ?", new String[]{url});
    }

    /**
     * Returns the highest sid under the tag. With sids 3, 7 and 5 it returns 7; with no sessions,
     * or on any exception, it returns 0.
     */
    public int getLastSessionId(int tagId, boolean isEnglish) {
        try {

            Cursor c = db.query(isEnglish ? EN_SESSION_TABLE : SESSION_TABLE,
                    new String[]{KEY_SESSION_ID},
                    KEY_TAG_ID + "=?"
                    , new String[]{"" + tagId},
                    null, null, KEY_SESSION_ID + " DESC", "1");
            // The query asks only for sid, so getColumnIndex always finds it here.
            int id = c.moveToFirst() ? c.getInt(c.getColumnIndex(KEY_SESSION_ID)) : 0;
            c.close();
            return id;
        } catch (Exception e) {
        }
        return 0;
    }

    public ArrayList<SessionEntity> getFavoriteSessions(boolean isEnglish) {
        ArrayList<SessionEntity> sessions = new ArrayList<SessionEntity>();

        // Matches only rows whose favorite is exactly 1, the value updateSessionFavoriteState
        // writes.
        Cursor c = db.query(isEnglish ? EN_SESSION_TABLE : SESSION_TABLE, sessionAllColumns, KEY_SESSION_FAVORITE + "=1",
                null, null, null, null, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            int id = c.getInt(c.getColumnIndexOrThrow(KEY_SESSION_ID));
            int tagId = c.getInt(c.getColumnIndexOrThrow(KEY_TAG_ID));
            String title = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_TITLE));
            String imageUrl = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_URL)) == null ? ""
                    : c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_URL));
            String imagePath = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_IMAGE_PATH));
            String description = c.getString(c.getColumnIndexOrThrow(KEY_SESSION_DESCRIPTION));
            // Read the same way as in getSessions: nonzero is true.
            boolean favorite = c.getInt(c.getColumnIndexOrThrow(KEY_SESSION_FAVORITE)) != 0;
            Log.e("db", "session: " + title + " : " + imagePath);
            sessions.add(new SessionEntity(id, tagId, title, imageUrl, imagePath, description, favorite));
            c.moveToNext();
        }
        c.close();
        Log.e("db", "get favorite: " + sessions.size());
        return sessions;
    }
}
