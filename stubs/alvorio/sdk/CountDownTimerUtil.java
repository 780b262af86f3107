// Stand-in for the vendor SDK's countdown timer (alvorio.sdk.CountDownTimerUtil), which no
// registry serves: Android's CountDownTimer, which it mirrors (onTick, onFinish, start, cancel).
package alvorio.sdk;

import android.os.CountDownTimer;

public abstract class CountDownTimerUtil extends CountDownTimer {
    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
