/*
 * Checks the home grid against the shipped database. With English it runs through the full offline
 * first launch; with Persian the language is stored and the database installed before home opens.
 * A tap on a row leads to that tag's screen and sets the current tag.
 */
package com.valtavel.dastan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavel.dastan.activity.MainActivity;
import com.valtavel.dastan.activity.TagActivity;
import com.valtavel.dastan.utils.DataStore;

import org.junit.Test;

public class HomeTest extends AppTest {

    /**
     * Reads the title of a laid-out child, so positions count attached rows rather than adapter
     * items. ScreensTest reuses it.
     */
    static String rowTitle(RecyclerView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void gridShowsTheDatabaseTagsAndATapOpensThatTag() throws Exception {
        MainActivity home = startToHome();
        RecyclerView grid = home.findViewById(R.id.recycler_view);

        // The shipped database holds three tags, giving three rows.
        assertEquals(3, grid.getChildCount());
        assertEquals("Old Tales", rowTitle(grid, 0));
        assertEquals("Proverbs", rowTitle(grid, 2));
        // The second row is tag 2. Its intent carries tid 2, and DataStore.currentTag points at
        // the same tag.
        tap(grid.getChildAt(1));
        TagActivity tag = follow(home, TagActivity.class);
        assertEquals(2, tag.getIntent().getIntExtra("tid", 0));
        assertEquals(2, DataStore.currentTag.getId());
    }

    @Test
    public void persianTitlesAndStringsWhenPersianIsStored() {
        // Stores fa without the splash, so MainActivity picks up Persian when it is created.
        installDatabase("fa");
        MainActivity home = launch(MainActivity.class, new Intent(context, MainActivity.class));
        RecyclerView grid = home.findViewById(R.id.recycler_view);

        assertEquals("شعرها", rowTitle(grid, 1));
        assertEquals("داستان", ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
    }
}
