/*
 * Tests the rules under the screens directly: the database adapter, the JSON parser, the DataStore
 * lookups and the preference counters. Database tests install book.db in English through
 * database(), then query both language tables through the english flag of each call. bookFile
 * opens a second connection to change the file behind the adapter. Parser tests rely on
 * DataStore.pics being emptied by the test base, because the parser records image urls there.
 */
package com.valtavel.dastan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.entities.ImageEntity;
import com.valtavel.dastan.entities.SessionEntity;
import com.valtavel.dastan.entities.TagEntity;
import com.valtavel.dastan.utils.DataStore;
import com.valtavel.dastan.utils.JsonParser;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;

/** The rules that the screens rest on: the database, the JSON parser, the caches, the preferences. */
public class RulesTest extends AppTest {

    /**
     * Installs book.db with English stored, then returns an opened adapter.
     */
    private DBAdapter database() {
        installDatabase("en");
        return new DBAdapter(context).open();
    }

    @Test
    public void theShippedDatabaseIsCopiedWholeOrNotAtAll() {
        // A context whose assets are the system's, which hold no book.db, so the copy cannot read
        // its source.
        ContextWrapper withoutAsset = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        // The failed copy throws an Error and leaves no partial book.db behind.
        assertThrows(Error.class, () -> new DBAdapter(withoutAsset).createDataBase());
        assertFalse(context.getDatabasePath("book.db").exists());

        installDatabase("en");
        SQLiteDatabase older = bookFile();
        // Makes the installed file look older: en_sessions is dropped and the version set to 9.
        // Opening a new adapter still returns the three sessions of tag 1, so the old file is
        // rebuilt from the asset on open.
        older.execSQL("DROP TABLE en_sessions");
        older.setVersion(9);
        older.close();
        assertEquals(3, new DBAdapter(context).open().getSessions(1, true).size());
    }

    @Test
    public void searchMatchesTitleOrDescriptionInTheLanguagesTable() {
        DBAdapter db = database();
        // With english true the search reads the English table, where "crow" matches one session.
        ArrayList<SessionEntity> crow = db.searchInSessions("crow", true);
        assertEquals(1, crow.size());
        assertEquals("The Fox and the Crow", crow.get(0).getTitle());
        assertEquals(2, db.searchInSessions("hunter", true).get(0).getId());
        // With english false the search reads the Persian table, where the English word matches
        // nothing but Persian text matches session 2.
        assertEquals(0, db.searchInSessions("crow", false).size());
        assertEquals(2, db.searchInSessions("شیر", false).get(0).getId());
        // An empty query matches all seven English sessions, while a null query matches none.
        assertEquals(7, db.searchInSessions("", true).size());
        assertEquals(0, db.searchInSessions(null, true).size());
    }

    @Test
    public void favouritesAndLastIdsArePerLanguageTable() {
        DBAdapter db = database();
        // Flags session 3 only in the Persian table. The English favourites stay empty, and the
        // third Persian session of tag 1 reports the flag.
        db.updateSessionFavoriteState(3, true, false);
        assertEquals(3, db.getFavoriteSessions(false).get(0).getId());
        assertEquals(0, db.getFavoriteSessions(true).size());
        assertTrue(db.getSessions(1, false).get(2).isFavorite());
        db.updateSessionFavoriteState(3, false, false);
        assertEquals(0, db.getFavoriteSessions(false).size());
        // The last session id of English tag 2 is 5. An unknown tag gives 0, and an unknown
        // session id gives null.
        assertEquals(5, db.getLastSessionId(2, true));
        assertEquals(0, db.getLastSessionId(99, true));
        assertNull(db.getSessionById(99, true));
    }

    @Test
    public void addedRowsAndTheirImagePathsAreStored() {
        DBAdapter db = database();
        // The parsed row gets tag 2 from the argument. Stored in the Persian table, it becomes the
        // third session of tag 2 and raises that tag's last id to 8.
        db.addSessions(JsonParser.jsonToSessionArray(
                "[{\"Id\":8,\"SeasonTitle\":\"New\",\"SeasonImage\":\"http://i/s.png\",\"Body\":\"b\"}]", 2, false));
        db.addTag(new TagEntity(4, "ت", "T", "http://i/t.png", "", "http://i/b.png", "", 1));
        assertEquals("New", db.getSessions(2, false).get(2).getTitle());
        assertEquals(8, db.getLastSessionId(2, false));
        ArrayList<ImageEntity> images = db.getAllImages(false);
        // The new session image and the new tag's two urls give three Persian image rows, against
        // two on the English side.
        assertEquals(3, images.size());
        assertEquals(2, db.getAllImages(true).size());
        // The type picks the column: 3 sets a session image path, 1 a tag icon path, so s.png
        // reaches session 8 and t.png reaches tag 4.
        db.updateImage(new ImageEntity("http://i/s.png", "/files/s.png", 3));
        db.updateImage(new ImageEntity("http://i/t.png", "/files/t.png", 1));
        assertEquals("/files/s.png", db.getSessionById(8, false).getImagePath());
        assertEquals("/files/t.png", db.getTags().get(3).getIconPath());
        TagEntity poems = db.getTags().get(1);
        poems.setSessionNumber(3);
        // The count change on tag index 1 is written and read back as 3.
        db.updateTagsSessionCount(poems);
        assertEquals(3, db.getTags().get(1).getSessionNumber());
        // A tag with empty urls is still added, as the fifth tag.
        db.addTag(new TagEntity(5, "ب", "B", "", "", "", "", 0));
        assertEquals("B", db.getTags().get(4).getEn_title());
        bookFile().execSQL("UPDATE en_sessions SET image_url = ? WHERE sid = ?", new Object[]{"http://i/e.png", 1});
        // The ImageEntity carries no language, yet the English session 1 whose url was set through
        // the second connection gets the path.
        db.updateImage(new ImageEntity("http://i/e.png", "/files/e.png", 3));
        assertEquals("/files/e.png", db.getSessionById(1, true).getImagePath());
    }

    @Test
    public void parserKeepsWhatCameBeforeABadElement() {
        ArrayList<SessionEntity> sessions = JsonParser.jsonToSessionArray(
                "[{\"Id\":8,\"SeasonTitle\":\"A\",\"SeasonImage\":\"http://i/a.png\",\"Body\":\"b\"},{\"Id\":9}]", 2, false);
        assertEquals(1, sessions.size());
        assertEquals(2, sessions.get(0).getTagId());
        // A parsed session starts with an empty image path. Its image url is not left in
        // DataStore.pics after the failed parse.
        assertEquals("", sessions.get(0).getImagePath());
        assertEquals(0, DataStore.pics.size());
        // Text that is not JSON gives an empty list rather than an exception.
        assertEquals(0, JsonParser.jsonToSessionArray("not json", 2, true).size());
    }

    @Test
    public void parserRegistersEachImageUrlOnceAndReusesItsPath() {
        // Type 1 marks a tag icon; the parser reuses this stored path for the matching url.
        DataStore.pics.add(new ImageEntity("http://i/icon.png", "/files/icon.png", 1));
        ArrayList<TagEntity> tags = JsonParser.jsonToTagArray("["
                + "{\"Id\":1,\"TagName\":\"T\",\"TagIcon\":\"http://i/icon.png\",\"TagBackground\":\"http://i/bg.png\"},"
                + "{\"Id\":2,\"TagName\":\"U\",\"TagIcon\":\"\",\"TagBackground\":\"http://i/bg.png\"}]");
        assertEquals("/files/icon.png", tags.get(0).getIconPath());
        // The icon was already there and the background url appears twice, so only one entry is
        // added: 2 in all. The empty TagIcon adds none.
        assertEquals(2, DataStore.pics.size());
        // Tag backgrounds are registered as type 2 and session images as type 3.
        assertEquals(2, DataStore.getPicsPathByUrl("http://i/bg.png").getType());
        assertNull(DataStore.getPicsPathByUrl("http://i/other.png"));
        JsonParser.jsonToSessionArray("[{\"Id\":8,\"SeasonTitle\":\"A\",\"SeasonImage\":\"http://i/s.png\",\"Body\":\"b\"}]", 1, true);
        assertEquals(3, DataStore.getPicsPathByUrl("http://i/s.png").getType());
    }

    @Test
    public void tagLookupFindsByIdOrNull() {
        // The lookup searches DataStore.tags by id and returns null when the id is absent.
        DataStore.tags.add(new TagEntity(5, "t", "T", "", "", "", "", 0));
        assertEquals("T", DataStore.getTagById(5).getEn_title());
        assertNull(DataStore.getTagById(6));
    }

    @Test
    public void preferenceCountersFollowTheirDocumentedRules() {
        PreferenceManager prefs = PreferenceManager.getInstance(context);
        // Retention trace: the first 7 reads back 0, a second 7 reads 1, and 0 resets to 0.
        prefs.setAppRetention(7);
        assertEquals(0, prefs.getAppRetention());
        prefs.setAppRetention(7);
        assertEquals(1, prefs.getAppRetention());
        prefs.setAppRetention(0);
        assertEquals(0, prefs.getAppRetention());
        // Comment show counts add up: 3 then 2 gives 5.
        prefs.setCommentShowCount(3);
        prefs.setCommentShowCount(2);
        assertEquals(5, prefs.getCommentShowCount());
        // Reads 2 here without being set in this test.
        assertEquals(2, prefs.getCounterShowRatingBar());
        // A missing string key gives an empty string, and an absent ad object gives null.
        assertEquals("", prefs.get_string_value("missing"));
        assertNull(prefs.get_ad_object());
        // The ad object is stored and read back with its appbrain flag and content rating.
        prefs.set_ad_object(Utils.parse_ad_json("{\"is_google_appbrain\":true,\"content_rating\":\"G\"}"));
        assertTrue(prefs.get_ad_object().isIs_google_appbrain());
        assertEquals("G", prefs.get_ad_object().getContent_rating());
    }
}
