/*
 * Tests DataBaseHelper directly under Robolectric's SQLite, without the app host. It covers the
 * favourites and recently played lists, the prebuilt music catalogue, and the lights, calm names
 * and generic tables. DataBaseHelper.db is a static handle shared across instances, so setUp
 * clears it and every test starts from the helper's own database. The second test points the
 * handle at the catalogue to reach insert, query and del, then closes it to show the helper
 * falling back to its own database.
 */
package com.belrivia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.belrivia.music.MusicInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBaseHelperTest {
    private DataBaseHelper helper;

    @Before
    public void setUp() {
        // The static handle outlives test instances, so it is cleared before each new helper is
        // made.
        DataBaseHelper.db = null;
        helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * All columns except number, name, singer and pic are fixed. pic is number % 5, so 7 gives 2
     * and 30 gives 0.
     */
    private static ContentValues track(int number, String name) {
        ContentValues cv = new ContentValues();
        cv.put("number", number);
        cv.put("classes", "2");
        cv.put("type", "1");
        cv.put("groups", "3");
        cv.put("name", name);
        cv.put("singer", "singer " + number);
        cv.put("pic", number % 5);
        cv.put("iscollect", "1");
        cv.put("isplay", "0");
        cv.put("isrecently", "0");
        return cv;
    }

    /**
     * Joins the numbers with single spaces. An empty list gives "".
     */
    private static String numbers(ArrayList<MusicInfoBean> list) {
        StringBuilder sb = new StringBuilder();
        for (MusicInfoBean bean : list) {
            sb.append(bean.getNumber()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void favouritesAndRecentlyPlayedListNewestFirstAndDeleteAllCopies() {
        helper.addMusicLove(track(7, "Twinkle"));
        helper.addMusicLove(track(12, "Lullaby"));
        // Adding track 7 a second time keeps both rows, and listing newest first gives "30 7 12
        // 7".
        helper.addMusicLove(track(7, "Twinkle"));
        helper.addMusicLove(track(30, "Rain"));
        assertEquals("30 7 12 7", numbers(helper.getAllMusicLove()));
        MusicInfoBean newest = helper.getAllMusicLove().get(0);
        assertEquals("Rain", newest.getName());
        assertEquals("singer 30", newest.getSinger());
        assertEquals("3", newest.getGroup());

        // deleteLove removes every row with that number. A number with no rows, such as 99,
        // changes nothing.
        helper.deleteLove("7");
        assertEquals("30 12", numbers(helper.getAllMusicLove()));
        helper.deleteLove("99");
        assertEquals("30 12", numbers(helper.getAllMusicLove()));

        helper.addMusicRecently(track(5, "Morning"));
        helper.addMusicRecently(track(6, "Evening"));
        // Deleting 5 and adding it again makes it newer than 6, so the list reads "5 6".
        helper.deleteRecently("5");
        helper.addMusicRecently(track(5, "Morning"));
        assertEquals("5 6", numbers(helper.getAllMusicRecetly()));
        helper.deleteRecently("6");
        helper.deleteRecently("5");
        assertEquals(0, helper.getAllMusicRecetly().size());
    }

    @Test
    public void catalogueSearchesLightsClockNamesAndGenericTable() {
        new File("/data/data/com.belrivia.yar_ten").mkdirs();
        // Removing any music.db left by an earlier run lets initDBManager start from its own file.
        new File("/data/data/com.belrivia.yar_ten/music.db").delete();
        SQLiteDatabase catalogue = helper.initDBManager("com.belrivia.yar_ten");

        // getMusicByName matches a part of the name. getMusicBySearchName, given "Little Star",
        // finds more than one track but fewer than the broader search.
        ArrayList<MusicInfoBean> stars = helper.getMusicByName(catalogue, "Star");
        assertEquals(true, stars.size() > 1);
        for (MusicInfoBean bean : stars) {
            assertEquals(true, bean.getName().contains("Star"));
        }
        ArrayList<MusicInfoBean> exact = helper.getMusicBySearchName(catalogue, "Little Star");
        assertEquals(true, exact.size() > 1 && exact.size() < stars.size());
        assertEquals(0, helper.getMusicByName(catalogue, "Nothing Like This").size());
        assertEquals(1897, helper.getAllMusic(catalogue).size());
        assertEquals("1", helper.getMusic(catalogue, 1).getClasses());
        // An index the catalogue lacks still yields a bean, but its name is null.
        assertNull(helper.getMusic(catalogue, 5000).getName());

        // These rows go to the helper's own database, so the no-argument getAllMusic counts only
        // these two.
        helper.addMusic(track(40, "Rain"));
        helper.addMusic(track(41, "Snow"));
        helper.updateIsPlayByMusicIndex("1", "41");
        assertEquals("1", helper.getMusicByIndex("41").getIsplay());
        assertEquals("0", helper.getMusicByIndex("40").getIsplay());
        assertEquals(2, helper.getAllMusic().size());

        // The customlight table holds five rows, and the third in number order is the one updated.
        // The expected values are read back exactly as the helper stored them.
        helper.updateIscolseByLightIndex(1, 1, 120, 1, 0xFF0000FF, 0xFF00FF00, "3");
        Cursor lights = helper.getWritableDatabase().rawQuery(
                "select number, isslected, iscloseed, isflashing, flashspeed from customlight order by number", null);
        assertEquals(5, lights.getCount());
        lights.moveToPosition(2);
        assertEquals(1, lights.getInt(1));
        assertEquals(264, lights.getInt(2));
        assertEquals(1, lights.getInt(3));
        assertEquals(120, lights.getInt(4));
        lights.close();

        ContentValues calm = new ContentValues();
        calm.put("calmbyte", "0A");
        calm.put("calmname", "Morning");
        helper.addCalm(calm);
        // Renames the row found by calmbyte. A byte with no row returns null.
        helper.updateNameByByte("0A", "Nap time");
        assertEquals("Nap time", helper.getNameBybyte("0A"));
        assertNull(helper.getNameBybyte("FF"));

        // As in the running app: the music tab points the shared handle at the catalogue.
        DataBaseHelper.db = catalogue;
        // insert, query and del act on the shared handle, which now points at the catalogue.
        helper.insert(track(77, "Moon"));
        helper.insert(track(78, "Sun"));
        Cursor all = helper.query();
        assertEquals(2, all.getCount());
        all.moveToFirst();
        int id = all.getInt(all.getColumnIndex("_id"));
        all.close();
        helper.del(id);
        // An _id with no row leaves the table unchanged.
        helper.del(id + 100);
        Cursor left = helper.query();
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("Sun", left.getString(left.getColumnIndex("name")));
        left.close();

        // Once the shared handle is closed, the next call opens the helper's own database again.
        helper.colse();
        assertEquals(2, helper.getAllMusic().size());
    }
}
