// Stand-in for MSCountDownTimerManager of the "ms" frame library (not served by any registry).
package ms.frame.countdown;

import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Countdowns by key (such as a phone number). A screen that leaves can remove its listener while
 * the countdown keeps running, so a screen for the same key can listen again later.
 */
public class MSCountDownTimerManager {
    private static final MSCountDownTimerManager INSTANCE = new MSCountDownTimerManager();

    private final Map<String, CountDownTimer> timers = new HashMap<>();
    private final Map<String, List<MSCountDownTimerListener>> listeners = new HashMap<>();

    public static MSCountDownTimerManager getInstance() {
        return INSTANCE;
    }

    /** (Re)starts the countdown for key and adds listener to it. Call on the main thread. */
    public synchronized void start(final long total, final long interval, final String key, MSCountDownTimerListener listener) {
        CountDownTimer old = timers.remove(key);
        if (old != null) old.cancel();
        List<MSCountDownTimerListener> list = listeners.get(key);
        if (list == null) listeners.put(key, list = new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
        CountDownTimer timer = new CountDownTimer(total, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                for (MSCountDownTimerListener l : snapshot(key)) l.onMSCDTimerTick(millisUntilFinished, total, interval);
            }

            @Override
            public void onFinish() {
                List<MSCountDownTimerListener> done = snapshot(key);
                synchronized (MSCountDownTimerManager.this) {
                    if (timers.get(key) == this) {
                        timers.remove(key);
                        listeners.remove(key);
                    }
                }
                for (MSCountDownTimerListener l : done) l.onMSCDTimerFinish();
            }
        };
        timers.put(key, timer);
        for (MSCountDownTimerListener l : new ArrayList<>(list)) l.onMSCDTimerCreate();
        timer.start();
    }

    public synchronized void removeListener(String key, MSCountDownTimerListener listener) {
        List<MSCountDownTimerListener> list = listeners.get(key);
        if (list != null) list.remove(listener);
    }

    private synchronized List<MSCountDownTimerListener> snapshot(String key) {
        List<MSCountDownTimerListener> list = listeners.get(key);
        return list == null ? new ArrayList<MSCountDownTimerListener>() : new ArrayList<>(list);
    }
}
