/*
 * Checks that MainActivity opens on the saved tab, falls back to station search when nothing is
 * saved, and stores the index on each page change so a new activity reopens there.
 */
package co.kr.belsaza.seoulbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import co.kr.belsaza.seoulbus.config.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(HttpClientFriendlyRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheSavedTabAndSavesAPageChange() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = (ViewPager) first.get().findViewById(R.id.pager);
        // nothing saved yet: the station search tab
        assertEquals(1, pager.getCurrentItem());
        assertEquals("정류소 검색", pager.getAdapter().getPageTitle(1).toString());
        // The search tab's region spinner is shown, so its page view is in place.
        assertTrue(first.get().findViewById(R.id.region_spinner).isShown());

        // paged to the bookmarks and over to the map
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        assertTrue(first.get().findViewById(R.id.search_system_spinner).isShown());
        // Each page change was written, the last being 2.
        assertEquals(2, new Setting(first.get()).getTabIndex());
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh activity reads the saved 2 back.
        assertEquals(2, ((ViewPager) second.findViewById(R.id.pager)).getCurrentItem());
    }
}
