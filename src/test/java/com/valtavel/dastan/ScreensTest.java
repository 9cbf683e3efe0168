/*
 * Exercises the screens reached from home: the drawer, the tag grid and its more-menu, the session
 * page, search, favourites, the language switch and the link items. Most tests install book.db
 * through home("en") and open screens directly or follow the intents they start. Stored state is
 * checked through a fresh adapter, so an assertion sees what was written to the file rather than
 * what a screen shows. Background tasks run inline through the base's executor override, except
 * where a test swaps the executor to reproduce threading or a stalled search.
 */
package com.valtavel.dastan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.valtavel.dastan.activity.FavoriteActivity;
import com.valtavel.dastan.activity.MainActivity;
import com.valtavel.dastan.activity.SearchActivity;
import com.valtavel.dastan.activity.SessionActivity;
import com.valtavel.dastan.activity.TagActivity;
import com.valtavel.dastan.adapters.DBAdapter;
import com.valtavel.dastan.dialogs.LanguageDialog;
import com.valtavel.dastan.utils.DataStore;
import com.valtavel.dastan.utils.PreferenceManager;
import com.valtavel.dastan.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ScreensTest extends AppTest {

    /**
     * Drawer item ids equal tag ids, so tag 3 is item 3. The helper follows the started intent
     * into TagActivity.
     */
    private TagActivity openTagFromDrawer(MainActivity home, int tagId) throws Exception {
        drawer(home).performIdentifierAction(tagId, 0);
        idle(100);
        return follow(home, TagActivity.class);
    }

    private static Menu drawer(Activity screen) {
        return ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
    }

    private static PopupWindow popup() {
        // The more-menu of a row opens as a popup window; the latest one the application shows is
        // the menu just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private boolean storedFavorite(int id, boolean english) {
        // A separate connection, closed after the read. english selects the language table holding
        // the flag.
        DBAdapter db = new DBAdapter(context).open();
        boolean favorite = db.getSessionById(id, english).isFavorite();
        db.close();
        return favorite;
    }

    @Test
    public void drawerListsTheTagsAndATagOpensInItsColour() throws Exception {
        MainActivity home = home("en");
        Menu menu = drawer(home);
        // The drawer lists nine items, including the three tags.
        assertEquals(9, menu.size());
        assertEquals("Proverbs", menu.findItem(3).getTitle().toString());

        TagActivity tag = openTagFromDrawer(home, 3);
        RecyclerView grid = tag.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getChildCount());
        assertEquals("A Hand Above a Hand", HomeTest.rowTitle(grid, 0));
        // The toolbar colour is the resource that Utils.getColor gives for tag 3, resolved on the
        // tag screen.
        assertEquals(tag.getColor(Utils.getColor(3)),
                ((ColorDrawable) tag.findViewById(R.id.toolbarLayout).getBackground()).getColor());
        // The tag's drawer item is checked on the tag screen, and its back button finishes that
        // screen.
        assertTrue(drawer(tag).findItem(3).isChecked());
        tap(tag.findViewById(R.id.backBtn));
        assertTrue(tag.isFinishing());
    }

    @Test
    public void aFavouriteSetOnTheSessionScreenShowsInTheTagOnReturn() throws Exception {
        MainActivity home = home("en");
        tap(((RecyclerView) home.findViewById(R.id.recycler_view)).getChildAt(0));
        // The controller is kept so the tag screen can be paused, stopped and brought back as when
        // the session screen opens and closes over it.
        ActivityController<TagActivity> tagScreen = Robolectric.buildActivity(TagActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView grid = tagScreen.get().findViewById(R.id.recycler_view);
        tap(grid.getChildAt(0));
        // Stopped first so that restart().resume() below is a valid return through the lifecycle.
        tagScreen.pause().stop();
        SessionActivity session = follow(tagScreen.get(), SessionActivity.class);

        assertEquals("The Fox and the Crow", ((TextView) session.findViewById(R.id.recipeName)).getText().toString());
        tap(session.findViewById(R.id.favBtn));
        // The session screen writes the favourite for session 1 to the English table.
        assertTrue(storedFavorite(1, true));
        // TagTask on its own background thread, as in the app.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // On return the tag screen reloads on a pool thread. waitFor polls until the first row
        // shows its favourite icon.
        tagScreen.restart().resume();
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.favBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.favBtn).getVisibility());
    }

    @Test
    public void moreMenuSharesAndAddsToFavourites() throws Exception {
        // Tag 2's second row is session 5.
        TagActivity tag = openTagFromDrawer(home("en"), 2);
        RecyclerView grid = tag.findViewById(R.id.recycler_view);

        tap(grid.getChildAt(1).findViewById(R.id.btn_more));
        TextView favorite = popup().getContentView().findViewById(R.id.favorite);
        assertEquals("Add to favourites", favorite.getText().toString());
        // Adding from the more-menu writes only the English table, so the Persian row stays
        // unflagged.
        tap(favorite);
        assertTrue(storedFavorite(5, true));
        assertFalse(storedFavorite(5, false));

        tap(grid.getChildAt(1).findViewById(R.id.btn_more));
        // Reopening the menu reflects the stored state by offering removal.
        assertEquals("Remove from favourites", ((TextView) popup().getContentView().findViewById(R.id.favorite)).getText().toString());
        tap(popup().getContentView().findViewById(R.id.share));
        // Share starts a chooser whose EXTRA_INTENT is the send intent, and its text begins with
        // the session title.
        Intent send = shadowOf(tag).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Moonlit Night"));
    }

    @Test
    public void sessionScreenMarksTheSearchedTextAndSharesAfterTheAdEvent() throws Exception {
        home("en");
        // DataStore.getTagById reads the tags that home loaded into DataStore.
        DataStore.currentTag = DataStore.getTagById(1);
        SessionActivity session = launch(SessionActivity.class, new Intent(context, SessionActivity.class)
                .putExtra("session", new DBAdapter(context).open().getSessionById(1, true))
                .putExtra("text", "cheese").putExtra("tid", 1));

        // The "text" extra "cheese" is marked wherever it occurs in the body: two spans, the first
        // covering exactly that word.
        Spanned text = (Spanned) ((TextView) session.findViewById(R.id.content)).getText();
        ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, marks.length);
        assertEquals("cheese", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
        android.widget.ImageView image = session.findViewById(R.id.image);
        // Picasso loads the image on its own thread, so the test waits for a drawable.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        tap(session.findViewById(R.id.shareBtn));
        Intent send = shadowOf(session).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void searchNeedsTwoLettersAndShowsResultsOrNoResult() {
        home("en");
        SearchActivity search = launch(SearchActivity.class, new Intent(context, SearchActivity.class));
        EditText box = search.findViewById(R.id.searchBox);
        RecyclerView results = search.findViewById(R.id.recycler_view);

        // One letter starts no search, so the no-result layout stays hidden.
        box.setText("c");
        idle(100);
        assertEquals(View.GONE, search.findViewById(R.id.noResultLayout).getVisibility());
        // "cheese" finds one session and shows the list.
        box.setText("cheese");
        idle(100);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        box.setText("Fox");
        idle(100);
        // A match in the title comes back as Spanned text, marking the query.
        assertTrue(((TextView) results.getChildAt(0).findViewById(R.id.title)).getText() instanceof Spanned);
        // With no match, the no-result layout replaces the list.
        box.setText("zzz");
        idle(100);
        assertEquals(View.VISIBLE, search.findViewById(R.id.noResultLayout).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // The executor now discards tasks, so the search started by "ch" never runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        box.setText("ch");
        // Shortening the query below two letters clears the searching state and shows the list
        // again, even with a search still pending.
        box.setText("c");
        idle(100);
        assertEquals(View.GONE, search.findViewById(R.id.searchingLayout).getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    @Test
    public void favouritesListTheFavouritedAndARemovalIsSaved() {
        home("en");
        // With no favourites the empty-list text shows.
        FavoriteActivity empty = launch(FavoriteActivity.class, new Intent(context, FavoriteActivity.class));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_empty_list).getVisibility());

        DBAdapter db = new DBAdapter(context).open();
        // Flags session 4 in the English table before a new screen opens, which then lists it.
        db.updateSessionFavoriteState(4, true, true);
        db.close();
        FavoriteActivity favorites = launch(FavoriteActivity.class, new Intent(context, FavoriteActivity.class));
        RecyclerView grid = favorites.findViewById(R.id.recycler_view);
        assertEquals("Rain", HomeTest.rowTitle(grid, 0));
        tap(grid.getChildAt(0).findViewById(R.id.btn_more));
        // Removing from the more-menu is saved to the file.
        tap(popup().getContentView().findViewById(R.id.favorite));
        assertFalse(storedFavorite(4, true));
    }

    @Test
    public void languageFromTheDrawerRecreatesTheScreenInPersian() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class));
        // Building the controller runs no lifecycle until setup, so the database is still
        // installed before onCreate.
        installDatabase("en");
        MainActivity home = controller.setup().get();
        drawer(home).performIdentifierAction(R.id.language, 0);
        idle(100);
        LanguageDialog dialog = (LanguageDialog) dialog();
        // The dialog highlights the current language, English, with the transparent primary
        // colour.
        assertEquals(context.getColor(R.color.colorPrimary_transparent),
                ((ColorDrawable) dialog.findViewById(R.id.layout_english).getBackground()).getColor());

        tap(dialog, R.id.layout_persian);
        tap(dialog, R.id.layout_save_lang_dialog);
        assertEquals("fa", PreferenceManager.getInstance(context).getLanguage());
        // recreate rebuilds the activity, so onCreate reads the stored fa: the toolbar and the tag
        // titles come out in Persian.
        home = controller.recreate().get();
        idle(100);
        assertEquals("داستان", ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("قصه‌های کهن", HomeTest.rowTitle(home.findViewById(R.id.recycler_view), 0));
    }

    @Test
    public void privacyAndRateUsOpenTheirPages() {
        MainActivity home = home("en");
        Menu menu = drawer(home);
        // Each item starts a view intent: privacy opens its web page, rate us the store page.
        menu.performIdentifierAction(R.id.privacy, 0);
        assertEquals("http://service.example/privacy", shadowOf(home).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.rate_us, 0);
        assertEquals("market://details?id=com.valtavel.dastan", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
