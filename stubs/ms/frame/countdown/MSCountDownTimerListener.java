// Stand-in for MSCountDownTimerListener of the "ms" frame library (not served by any registry).
package ms.frame.countdown;

public interface MSCountDownTimerListener {
    void onMSCDTimerCreate();

    void onMSCDTimerTick(long millisUntilFinished, long total, long interval);

    void onMSCDTimerFinish();
}
