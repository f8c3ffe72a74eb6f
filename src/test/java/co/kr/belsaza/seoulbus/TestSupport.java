package co.kr.belsaza.seoulbus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.belsaza.seoulbus.protocol.ResponseListener;
import co.kr.belsaza.seoulbus.protocol.ResponseMsg;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.BusServer;

/** Test helpers: the stand-in server, and waiting for the app's worker threads. */
final class TestSupport {
    static void startServer() throws Exception {
        BusServer.start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app posts its results from threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 10 s, polling about every 20 ms with the looper run before each check.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any RuntimeException counts as not yet, so a condition that always throws ends in
            // the timeout failure, not in its own exception.
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // views or data not there yet
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Hands an answer to a screen's responseListener from another thread, as the requests do. */
    static void answer(Object screen, ResponseMsg msg) throws Exception {
        // getDeclaredField searches only the screen's own class, so a field declared in a
        // superclass is not found.
        Field field = screen.getClass().getDeclaredField("responseListener");
        field.setAccessible(true);
        final ResponseListener listener = (ResponseListener) field.get(screen);
        // join returns only after the listener has run; what it posted still needs the looper to
        // be run.
        Thread thread = new Thread(() -> listener.onResponse(msg));
        thread.start();
        thread.join();
    }

    /** A list row as the list's adapter draws it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row each time.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String row(ListView list, int position, int id) {
        return text(row(list, position), id);
    }
}
