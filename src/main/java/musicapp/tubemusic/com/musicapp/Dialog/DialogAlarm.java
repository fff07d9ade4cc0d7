/*
 * Shows a sleep-timer dialog whose switch starts or stops a countdown held by a
 * MediaPlayerService. Four preset buttons and a seek bar from MIN_SET_ALARM to MAX_SET_ALARM
 * minutes pick its length. onCreateDialog binds the views, and initLayout reads the service to
 * show either the running timer's minutes left or the 30-minute default. _turnOn and
 * _countDownTime are the shared state: presets and a finished seek-bar drag set the minutes, and
 * while _turnOn is true they restart the service timer at once. Each start installs a tick
 * callback that rewrites the minutes shown, and onDetach removes it.
 */
package musicapp.tubemusic.com.musicapp.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import musicapp.tubemusic.com.musicapp.MediaPlayerService;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.Utils.MyCountDownTimer;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class DialogAlarm extends DialogFragment implements SeekBar.OnSeekBarChangeListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Preset lengths in minutes for the four radio buttons, in order. DEFAULT_SET_TIMER equals
     * SET_TIMER_1, so the off state checks button 1 to match it.
     */
    public static final int SET_TIMER_1 = 30;
    public static final int SET_TIMER_2 = 60;
    public static final int SET_TIMER_3 = 90;
    public static final int SET_TIMER_4 = 120;
    public static final int MIN_SET_ALARM = 1;
    public static final int MAX_SET_ALARM = 120;
    public static final int DEFAULT_SET_TIMER = 30;

    private Activity _activity;
    private Switch _swichTimer;
    private TextView _textViewCountDownTimer;
    /**
     * Chosen length in whole minutes. It is multiplied by 60 * 1000 when passed to the service, so
     * 120 minutes becomes 7,200,000 ms.
     */
    private int _countDownTime;
    private SeekBar _seekBarTimer;
    private RadioGroup _radioGroupTimer;
    private RadioButton _radioBtnTimer1;
    private RadioButton _radioBtnTimer2;
    private RadioButton _radioBtnTimer3;
    private RadioButton _radioBtnTimer4;
    private boolean _turnOn;

    /**
     * Both are set from outside. setMediaPlayerService must be called before the dialog is created
     * because initLayout reads the service straight away, and setCallBack must come before then if
     * the host should hear the initial on/off state.
     */
    DialogAlarmCallBack _callBack = null;
    MediaPlayerService _playerService = null;

    public interface DialogAlarmCallBack {
        public void onTurnOffAlarm();

        public void onTurnOnAlarm();
    }

    public void setMediaPlayerService(MediaPlayerService service) {
        _playerService = service;
    }

    public void setCallBack(DialogAlarmCallBack callBack) {
        _callBack = callBack;
    }

    public DialogAlarm() {
        _countDownTime = 0;
        _turnOn = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_dialog_alarm, null);

        _swichTimer = (Switch) rootView.findViewById(R.id.switchTimer);
        _swichTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    turnOnAlarm();
                } else {
                    turnOffAlarm();
                }
            }
        });

        _textViewCountDownTimer = (TextView) rootView.findViewById(R.id.textTimer);

        _radioGroupTimer = (RadioGroup) rootView.findViewById(R.id.radioGroupTimer);
        _radioGroupTimer.setOnCheckedChangeListener(this);

        _radioBtnTimer1 = (RadioButton) rootView.findViewById(R.id.radioBtn1);
        _radioBtnTimer2 = (RadioButton) rootView.findViewById(R.id.radioBtn2);
        _radioBtnTimer3 = (RadioButton) rootView.findViewById(R.id.radioBtn3);
        _radioBtnTimer4 = (RadioButton) rootView.findViewById(R.id.radioBtn4);

        _seekBarTimer = (SeekBar) rootView.findViewById(R.id.seekBarTimer);
        _seekBarTimer.setMax(MAX_SET_ALARM);
        _seekBarTimer.setOnSeekBarChangeListener(this);

        initLayout();

        return new AlertDialog.Builder(getActivity()).setView(rootView).create();
    }

    private void initLayout() {
        // A non-null timer in the service is taken to mean the timer is running. _turnOn is set
        // before the switch is changed below, so the switch listener's turnOnAlarm or turnOffAlarm
        // sees no change of state and neither restarts nor stops the timer.
        _turnOn = _playerService.getCountDownTimer() != null;

        if (_turnOn == true) {
            if (_callBack != null) {
                _callBack.onTurnOnAlarm();
            }

            _swichTimer.setChecked(true);

            // Integer division truncates: 1,530,000 ms left gives 25 minutes.
            _countDownTime = (int) (_playerService.getCountDownTimer().getCurrentMilisTimer() / 60000L);

            _textViewCountDownTimer.setVisibility(View.VISIBLE);
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));

            // No preset matches the time left, so the group is cleared. The callback this fires
            // has no button and changes nothing.
            _radioGroupTimer.clearCheck();

            _playerService
                    .setCountDownTimerCallBackTick(new MyCountDownTimer.CountDownTimerCallBackTick() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Minutes left are truncated, so the last 59,999 ms show as 0 minutes.
                            _textViewCountDownTimer.setText(Utilities.minuteToTimer((int) (millisUntilFinished / 60000L)));
                        }
                    });
        } else {
            if (_callBack != null) {
                _callBack.onTurnOffAlarm();
            }

            _swichTimer.setChecked(false);

            _countDownTime = DEFAULT_SET_TIMER;

            _seekBarTimer.setProgress(_countDownTime);

            // Clearing and then checking button 1 fires onCheckedChanged, which sets 30 minutes on
            // the text and the seek bar. _turnOn is false here, so no timer starts.
            _radioGroupTimer.clearCheck();

            _radioBtnTimer1.setChecked(true);

            _textViewCountDownTimer.setVisibility(View.GONE);
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // A cleared group reports id -1, for which findViewById returns null, so no branch matches
        // and isClick stays false.
        RadioButton rb = (RadioButton) group.findViewById(checkedId);

        boolean isClick = false;

        if (rb == _radioBtnTimer1) {
            isClick = true;
            _countDownTime = SET_TIMER_1;
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
            _seekBarTimer.setProgress(_countDownTime);
        } else if (rb == _radioBtnTimer2) {
            isClick = true;
            _countDownTime = SET_TIMER_2;
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
            _seekBarTimer.setProgress(_countDownTime);
        } else if (rb == _radioBtnTimer3) {
            isClick = true;
            _countDownTime = SET_TIMER_3;
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
            _seekBarTimer.setProgress(_countDownTime);
        } else if (rb == _radioBtnTimer4) {
            isClick = true;
            _countDownTime = SET_TIMER_4;
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
            _seekBarTimer.setProgress(_countDownTime);
        }

        // Choosing a preset while the timer runs restarts it from the full new length. While the
        // timer is off, the value only waits for the switch.
        if (_turnOn && isClick) {
            _playerService.startCountDownTimer(_countDownTime * 60 * 1000,
                    10000L);
            _playerService
                    .setCountDownTimerCallBackTick(new MyCountDownTimer.CountDownTimerCallBackTick() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            _textViewCountDownTimer.setText(Utilities.minuteToTimer((int) (millisUntilFinished / 60000L)));
                        }
                    });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the text follows the drag; _countDownTime and the service timer change in
        // onStopTrackingTouch. A setProgress call from the preset buttons also lands here and
        // shows the same value again.
        if (progress < MIN_SET_ALARM) {
            progress = MIN_SET_ALARM;
        } else if (progress > MAX_SET_ALARM) {
            progress = MAX_SET_ALARM;
        }

        _textViewCountDownTimer.setText(Utilities.minuteToTimer(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();

        // The bar's own range is 0 to MAX_SET_ALARM, so only the lower clamp can apply: releasing
        // at 0 selects 1 minute.
        if (progress < MIN_SET_ALARM) {
            progress = MIN_SET_ALARM;
        } else if (progress > MAX_SET_ALARM) {
            progress = MAX_SET_ALARM;
        }

        _countDownTime = progress;

        _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));

        if (_turnOn) {
            // Releasing the bar while on restarts the service timer from the full chosen length.
            // It passes 10000 as the second argument, as the preset path does, while the switch
            // path passes 2000.
            _playerService.startCountDownTimer(_countDownTime * 60 * 1000,
                    10000L);
            _playerService
                    .setCountDownTimerCallBackTick(new MyCountDownTimer.CountDownTimerCallBackTick() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            _textViewCountDownTimer.setText(Utilities.minuteToTimer((int) (millisUntilFinished / 60000L)));
                        }
                    });
        }
    }

    private void turnOnAlarm() {
        // The guard makes repeated on events, such as initLayout checking the switch, leave a
        // running timer alone.
        if (!_turnOn) {
            // Turn on sleep timmer
            _turnOn = true;

            _textViewCountDownTimer.setVisibility(View.VISIBLE);

            if (_callBack != null) {
                _callBack.onTurnOnAlarm();
            }

            // This starts with whatever _countDownTime currently holds: the preset, the seek-bar
            // value or the default of 30. Ticks only show the time left and leave it as chosen.
            // Reopened on a running timer, it holds the minutes left, so with under a minute left
            // it restarts at MIN_SET_ALARM (1 minute), the seek bar's floor, rather than at 0.
            _playerService.startCountDownTimer(Math.max(_countDownTime, MIN_SET_ALARM) * 60 * 1000, 2000);
            _playerService
                    .setCountDownTimerCallBackTick(new MyCountDownTimer.CountDownTimerCallBackTick() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            _textViewCountDownTimer.setText(Utilities.minuteToTimer((int) (millisUntilFinished / 60000L)));
                        }
                    });
        }
    }

    private void turnOffAlarm() {
        // Guarded the same way, so unchecking the switch during initLayout's off branch does not
        // call stopCountDownTimer.
        if (_turnOn) {
            // Turn off sleep timmer
            _turnOn = false;

            _textViewCountDownTimer.setVisibility(View.GONE);

            if (_callBack != null) {
                _callBack.onTurnOffAlarm();
            }

            _playerService.stopCountDownTimer();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removing the tick callback stops the service from writing to this dialog's TextView
        // after the fragment leaves its activity.
        if (_playerService != null) {
            _playerService.setCountDownTimerCallBackTick(null);
        }
    }
}
