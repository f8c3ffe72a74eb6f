package co.kr.belsaza.seoulbus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import co.kr.belsaza.seoulbus.config.Setting;

/**
 * Launcher: the bookmark, station search and near-station map tabs in a pager. The tab shown last
 * is saved and shown again at the next start.
 */
public class MainActivity extends ActionBarActivity {
    /**
     * The order fixes each page index (0 bookmarks, 1 station search, 2 map), which getItem and
     * the saved tab index both rely on.
     */
    private static final int[] TAB_TITLES = { R.string.bookmark, R.string.station_search, R.string.near_station };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final Setting setting = new Setting(this);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return BusBookmarkActivityFragment.newInstance();
                } else if (position == 1) {
                    return BusStationSearchActivityFragment.newInstance();
                }
                // Every position past 1 gives the map tab.
                return BusNearStationMapActivityFragment.newInstance();
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        // Every tab keeps its view: the map tab's layout holds its map fragment, which this support
        // library cannot inflate a second time into the same tab.
        pager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        // Set before the listener is added, so restoring the saved tab does not write it back.
        pager.setCurrentItem(setting.getTabIndex());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Saved on every page change, including changes made by code.
                setting.setTabIndex(position);
            }
        });
    }
}
