/*
 * Checks that the arrival dialog, started for one station, route and order, shows the station name
 * as its title and both arrival lines once its load against the test server finishes.
 */
package co.kr.belsaza.seoulbus;

import static co.kr.belsaza.seoulbus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HttpClientFriendlyRunner.class)
public class ArriveDialogTest {

    @Test
    public void showsTheFirstAndSecondArrival() throws Exception {
        // Started before the activity is built, so the dialog's request finds the server up.
        TestSupport.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArriveDialogActivity.class)
                .putExtra(ArriveDialogActivity.STATION_NAME_EXTRA, "세종문화회관")
                .putExtra(ArriveDialogActivity.STATION_EXTRA, "100000127")
                .putExtra(ArriveDialogActivity.BUS_ROUTE_ID_EXTRA, "100100073")
                .putExtra(ArriveDialogActivity.ORD_EXTRA, "3");
        ArriveDialogActivity activity = Robolectric.buildActivity(ArriveDialogActivity.class, intent).setup().get();
        // The hidden progress bar marks a finished load; the texts are checked only after it.
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("세종문화회관", activity.getTitle().toString());
        assertEquals("첫번째, 4분후[2번째 전]", ((TextView) activity.findViewById(R.id.arrive_msg1)).getText().toString());
        // No second bus is due, so the second line carries the no-bus message.
        assertEquals("두번째, 도착 예정 버스가 없습니다",
                ((TextView) activity.findViewById(R.id.arrive_msg2)).getText().toString());
    }
}
