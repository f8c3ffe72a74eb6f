/*
 * Robolectric tests of the bookmark tab and its storage: listing, icons and click targets of saved
 * bookmarks, reordering by createTime, upgrade of older database layouts, and reloads that race
 * the tab's view. Rows are written through BookmarkListDbAdapter with save and read back in
 * createTime order through titles, so each test checks both the screen or provider and what the
 * database holds.
 */
package co.kr.belsaza.seoulbus;

import static co.kr.belsaza.seoulbus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.belsaza.seoulbus.config.Setting;
import co.kr.belsaza.seoulbus.db.BookmarkListDbAdapter;
import co.kr.belsaza.seoulbus.info.BookmarkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(HttpClientFriendlyRunner.class)
public class BookmarkTabTest {

    /**
     * Opens, writes one row and closes, so each bookmark is stored before any screen reads it.
     */
    static void save(String arsId, String busRouteId, String title, String desc, long time, int region, String name) {
        BookmarkListDbAdapter db = new BookmarkListDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.createRecord(arsId, busRouteId, title, desc, time, region, name);
        db.close();
    }

    private static int icon(RecyclerView list, int position) {
        ImageView type = (ImageView) list.getChildAt(position).findViewById(R.id.bookmark_type);
        // Compares by the drawable's source resource id, as recorded by Robolectric's shadow.
        return shadowOf(type.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsBookmarksAndOpensTheirScreens() throws Exception {
        // createTimes 3000, 1000 and 2000 make the listed order 시청.서울신문사, 470, 광화문, unlike the
        // insert order.
        save("01125", "0", "광화문", "01125", 3000, 0, "광화문");
        save("113000423", "0", "시청.서울신문사", "01423", 1000, 1, "시청.서울신문사");
        save("02135", "100100073", "<font color=\"#1e63c8\">470</font> 시청앞.덕수궁", "간선 04:30 ~ 23:00", 2000, 0, "470");
        new Setting(RuntimeEnvironment.getApplication()).setTabIndex(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.bookmark_list);
        waitFor(() -> list.getChildCount() == 3);

        // createTime order, with the type icons
        assertEquals("시청.서울신문사", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("470 시청앞.덕수궁", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // The region-1 station takes the pinned icon, the route-at-stop the bus, and the region-0
        // station the other station icon.
        assertEquals(R.drawable.btn_download_pinned, icon(list, 0));
        assertEquals(R.drawable.ic_bus, icon(list, 1));
        assertEquals(R.drawable.btn_download_progress_full_holo_dark, icon(list, 2));

        // a bookmark saved elsewhere shows after the change broadcast
        save(null, "100100332", "7022", "지선", 4000, 0, "7022");
        // The tab rereads on this broadcast; the 7022 row, with createTime 4000 and no arsId,
        // lands last with the bus icon.
        activity.sendBroadcast(new Intent("co.kr.belsaza.seoulbus.CHANGE_BOOKMARK_ACTION"));
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(R.drawable.ic_bus, icon(list, 3));

        // The order button toggles the drag handles on every row, and a second click hides them
        // again.
        View order = activity.findViewById(R.id.order_item);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.drag_handle).getVisibility());
        order.performClick();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.drag_handle).getVisibility() == View.VISIBLE);
        order.performClick();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.drag_handle).getVisibility() == View.GONE);

        list.getChildAt(0).performClick();
        Intent station = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationListByUidActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("113000423", station.getStringExtra(StationListByUidActivity.EXTRA_ARS_ID));
        // The station id extra is the bookmark's desc, "01423", and the region comes through as 1.
        assertEquals("01423", station.getStringExtra(StationListByUidActivity.EXTRA_STATION_ID));
        assertEquals(1, station.getIntExtra(StationListByUidActivity.EXTRA_REGION, 0));

        list.getChildAt(1).performClick();
        Intent routeAtStop = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusRouteAndPosListActivity.class.getName(), routeAtStop.getComponent().getClassName());
        assertEquals("02135", routeAtStop.getStringExtra(BusRouteAndPosListActivity.EXTRA_ARS_ID));
        // The route name extra is the bookmark's name, not its HTML title.
        assertEquals("470", routeAtStop.getStringExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_NAME));

        list.getChildAt(3).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("100100332", route.getStringExtra(BusRouteAndPosListActivity.EXTRA_BUS_ROUTE_ID));
        // A route-only bookmark passes no arsId extra.
        assertEquals(null, route.getStringExtra(BusRouteAndPosListActivity.EXTRA_ARS_ID));
    }

    /** The titles in the database's createTime order. */
    private static List<String> titles() {
        BookmarkListDbAdapter db = new BookmarkListDbAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor c = db.fetchAllRecord();
        List<String> titles = new ArrayList<String>();
        // Reads before its first moveToNext, so it takes the cursor as already on the first row;
        // column 3 is title in this table's layout.
        for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
            titles.add(c.getString(3));
        }
        c.close();
        db.close();
        return titles;
    }

    @Test
    public void movingGivesTheBookmarkATimeBetweenItsNewNeighbours() {
        ArrayList<BookmarkInfo> list = new ArrayList<BookmarkInfo>();
        String[] names = { "A", "B", "C", "D" };
        for (int i = 0; i < names.length; i++) {
            // Rows get _ids 1 to 4 in a fresh database, which the BookmarkInfo ids below match, so
            // the provider's writes reach these rows.
            save("0", "1", names[i], "", 1000 * (i + 1), 0, names[i]);
            BookmarkInfo info = new BookmarkInfo();
            info.id = i + 1;
            info.title = names[i];
            info.createTime = 1000 * (i + 1);
            list.add(info);
        }
        ExampleDataProvider provider = new ExampleDataProvider(RuntimeEnvironment.getApplication(), list);
        // to the front: half the first time
        provider.moveItem(2, 0);
        // Times were A 1000, B 2000, C 3000, D 4000; C to the front gets 1000 / 2 = 500, giving C,
        // A, B, D.
        assertEquals(500, list.get(0).createTime);
        // down into the middle: between the target and the item after it
        provider.moveItem(0, 2);
        // Moving C from 0 to 2 gives A, B, C, D, and C takes (2000 + 4000) / 2 between B and D.
        assertEquals(3000, list.get(2).createTime);
        // up into the middle: between the target and the item before it
        provider.moveItem(3, 1);
        // D from 3 to 1 gives A, D, B, C, with (1000 + 2000) / 2 = 1500.
        assertEquals(1500, list.get(1).createTime);
        // to the end: between the last time and now
        long before = System.currentTimeMillis();
        provider.moveItem(0, 3);
        // A goes last after C's 3000; the database order D 1500, B 2000, C 3000, A shows every
        // move was saved.
        assertTrue(list.get(3).createTime >= (3000 + before) / 2);
        assertEquals("[D, B, C, A]", titles().toString());
    }

    @Test
    public void upgradeKeepsTheRowsOfVersionsOneAndTwo() {
        Context context = RuntimeEnvironment.getApplication();
        // Layouts of versions 1 and 2: neither has the name column, and version 1 also lacks
        // region.
        String[] schemas = {
                "create table bookmarklist (_id integer primary key autoincrement, arsId text, busRouteId text, title text, desc text, createtime integer)",
                "create table bookmarklist (_id integer primary key autoincrement, arsId text, busRouteId text, title text, desc text, createtime integer, region integer)" };
        for (int version = 1; version <= 2; version++) {
            // Each round starts from a removed file, so the hand-made old database is the one
            // opened.
            context.deleteDatabase(BookmarkListDbAdapter.DATABASE_NAME);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                    context.getDatabasePath(BookmarkListDbAdapter.DATABASE_NAME), null);
            old.execSQL(schemas[version - 1]);
            old.execSQL("insert into bookmarklist (arsId, busRouteId, title, desc, createtime) values ('01125', '0', 'v" + version + "', '01125', 1)");
            // The stored version is what an open helper compares with its own to decide on an
            // upgrade.
            old.setVersion(version);
            old.close();

            BookmarkListDbAdapter db = new BookmarkListDbAdapter(context).open();
            Cursor c = db.fetchAllRecord();
            assertEquals(1, c.getCount());
            assertEquals("v" + version, c.getString(3));
            // Column 6, region in the version-2 layout, was never set by the insert and reads as
            // 0.
            assertEquals(0, c.getInt(6));
            c.close();
            // and the new columns take new rows
            db.createRecord("01127", "0", "new", "01127", 2, 1, "new");
            db.close();
            assertEquals("[v" + version + ", new]", titles().toString());
        }
    }

    private static void runTheReloads() throws Exception {
        // About one second of idling in 50 ms steps, for reloads started in the background to
        // finish and post back.
        for (int i = 0; i < 20; i++) {
            TestSupport.idle();
            Thread.sleep(50);
        }
    }

    private static RecyclerView list(BusBookmarkActivityFragment tab) {
        // getView is null while the tab has no view, so call this only after one is made.
        return (RecyclerView) tab.getView().findViewById(R.id.bookmark_list);
    }

    @Test
    public void aReloadWaitsForTheTabsViewAndEndsWithIt() throws Exception {
        save("01125", "0", "광화문", "01125", 1000, 0, "광화문");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        BusBookmarkActivityFragment tab = BusBookmarkActivityFragment.newInstance();
        // shown while attached but before its view is made
        fragments.beginTransaction().add(tab, "bookmarks").commitNow();
        tab.setUserVisibleHint(true);
        runTheReloads();
        // Starting the activity makes the tab's view; the list then shows the bookmark, so the
        // reload asked for before the view existed still took effect.
        controller.start();
        waitFor(() -> list(tab).getAdapter().getItemCount() == 1);

        // shown again, and its view gone before the reload is back
        tab.setUserVisibleHint(true);
        // Detaching drops the view while the reload runs; attaching makes a new one, which must
        // end up with the row.
        fragments.beginTransaction().detach(tab).commitNow();
        runTheReloads();
        fragments.beginTransaction().attach(tab).commitNow();
        waitFor(() -> list(tab).getAdapter().getItemCount() == 1);
    }
}
