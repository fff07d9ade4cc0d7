package musicapp.tubemusic.com.musicapp.Utils;

import android.os.CountDownTimer;

/**
 * The sleep timer: a CountDownTimer that remembers the time left and reports each tick to an
 * optional callback, then runs its finish action.
 */
public class MyCountDownTimer extends CountDownTimer {

    public interface CountDownTimerCallBackTick {
        void onTick(long millisUntilFinished);
    }

    private long _currentMilisTimer;
    private CountDownTimerCallBackTick _callBackTick = null;
    private final Runnable _onFinish;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, Runnable onFinish) {
        super(millisInFuture, countDownInterval);
        _currentMilisTimer = millisInFuture;
        _onFinish = onFinish;
    }

    public void setCallBackTick(CountDownTimerCallBackTick callBackTick) {
        _callBackTick = callBackTick;
    }

    /**
     * Milliseconds left at the last tick.
     */
    public long getCurrentMilisTimer() {
        return _currentMilisTimer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        _currentMilisTimer = millisUntilFinished;
        if (_callBackTick != null) {
            _callBackTick.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        _currentMilisTimer = 0;
        if (_callBackTick != null) {
            _callBackTick.onTick(0);
        }
        _onFinish.run();
    }
}
