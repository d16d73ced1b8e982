package com.belrivia.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.belrivia.music.MusicInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBaseHelperTest {
    private DataBaseHelper helper;

    @Before
    public void setUp() {
        DataBaseHelper.db = null;
        helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
    }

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
        helper.addMusicLove(track(7, "Twinkle"));
        helper.addMusicLove(track(30, "Rain"));
        assertEquals("30 7 12 7", numbers(helper.getAllMusicLove()));
        MusicInfoBean newest = helper.getAllMusicLove().get(0);
        assertEquals("Rain", newest.getName());
        assertEquals("singer 30", newest.getSinger());
        assertEquals("3", newest.getGroup());

        helper.deleteLove("7");
        assertEquals("30 12", numbers(helper.getAllMusicLove()));
        helper.deleteLove("99");
        assertEquals("30 12", numbers(helper.getAllMusicLove()));

        helper.addMusicRecently(track(5, "Morning"));
        helper.addMusicRecently(track(6, "Evening"));
        helper.deleteRecently("5");
        helper.addMusicRecently(track(5, "Morning"));
        assertEquals("5 6", numbers(helper.getAllMusicRecetly()));
        helper.deleteRecently("6");
        helper.deleteRecently("5");
        assertEquals(0, helper.getAllMusicRecetly().size());
    }
}
