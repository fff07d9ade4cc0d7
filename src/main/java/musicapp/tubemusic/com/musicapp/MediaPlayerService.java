/*
 * Holds one MediaPlayer for the list handed on through GlobalVariable and plays it by index:
 * playAudio marks the chosen Audio, rebuilds the player and prepares it asynchronously, onPrepared
 * starts it and puts the service in the foreground, and onCompletion picks the same or the next
 * index. The start intent, the new-track broadcast and the bound player screen all lead into
 * playAudio. Pause, resume and seek act only on a prepared player, and an optional listener is
 * told of each change. A sleep timer, when set, ends by pausing playback.
 */
package musicapp.tubemusic.com.musicapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Interface.OnMusicControlListener;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.MyCountDownTimer;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;

/**
 * Plays the list that GlobalVariable hands on, by index: SoundCloud tracks by their stream URL,
 * device songs by their content URI. Started with ACTION_START_FOREGROUND and INDEX_MUSIC, told to
 * change track by MusicPlayerActivity.BROADCAST_PLAY_NEW_AUDIO, and bound by the player screen.
 * It stays in the foreground, with a notification naming the track, while it plays.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * onStartCommand requires this action before it reads INDEX_MUSIC; any other start intent
     * plays nothing.
     */
    public static final String ACTION_START_FOREGROUND = "com.sample.audioplayer.startforeground";
    private static final String CHANNEL_ID = "musicapp_playback";
    /**
     * A fixed id, so each startForeground call replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 101;

    private final IBinder _binder = new LocalBinder();
    private MediaPlayer _mediaPlayer = null;
    /**
     * True only between onPrepared and the next release; pause, resume, seek and the playing check
     * guard on it so the player is never driven while preparing or after release.
     */
    private boolean _isPrepared = false;
    private OnMusicControlListener _musicControlListener = null;
    /**
     * -1 until the first track plays; the next and previous controls step from it.
     */
    private int _audioIndex = -1;
    /**
     * The index played before the current one, passed to onPlayMusic beside the new index.
     */
    private int _prevAudioIndex = -1;
    private Audio _currentAudio = null;
    /**
     * Mirrors foreground status: set by startForegroundNotification, cleared on pause and on
     * destroy.
     */
    private boolean _startForground = false;
    private MyCountDownTimer _countDownTimer = null;
    /**
     * Kept so a timer started later gets the same tick callback as the one running now.
     */
    private MyCountDownTimer.CountDownTimerCallBackTick _countDownTimerCallBackTick = null;
    private LogFirebase _logFirebase;

    private final BroadcastReceiver _playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra means index 0, the first track.
            playAudio(intent.getIntExtra("INDEX_MUSIC", 0));
        }
    };

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published in GlobalVariable; onDestroy clears it only while it still points here.
        GlobalVariable.getInstance().setPlayer(this);
        _logFirebase = new LogFirebase(this);
        registerReceiver(_playNewAudio, new IntentFilter(MusicPlayerActivity.BROADCAST_PLAY_NEW_AUDIO));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START_FOREGROUND.equals(intent.getAction())) {
            int index = intent.getIntExtra("INDEX_MUSIC", 0);
            // A negative index starts the service without changing the track.
            if (index >= 0) {
                playAudio(index);
            }
        }
        // Not recreated by the system after being killed, so playback never resumes on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    public void onDestroy() {
        stopCountDownTimer();
        releaseMediaPlayer();
        stopForeground(true);
        _startForground = false;
        unregisterReceiver(_playNewAudio);
        // A newer instance may already have replaced this one in GlobalVariable, and is then left
        // in place.
        if (GlobalVariable.getInstance().getPlayer() == this) {
            GlobalVariable.getInstance().setPlayer(null);
        }
        if (_musicControlListener != null) {
            _musicControlListener.onStopMusic();
        }
        super.onDestroy();
    }

    public void setMusicControlListener(OnMusicControlListener listener) {
        _musicControlListener = listener;
    }

    /**
     * Plays the track at this index of the list handed on; an index outside it is ignored.
     */
    public void playAudio(int index) {
        ArrayList<Audio> listAudio = GlobalVariable.getInstance().getListAudioPassing(this);
        // Also skips a null slot in the list; the current track and its state stay as they were.
        if (index < 0 || index >= listAudio.size() || listAudio.get(index) == null) {
            return;
        }
        if (_currentAudio != null) {
            // The previous track goes back to the plain state before the new one is marked.
            _currentAudio.setState(Audio.State.kStateNone);
        }
        _prevAudioIndex = _audioIndex;
        _audioIndex = index;
        _currentAudio = listAudio.get(index);
        _currentAudio.setState(Audio.State.kStateIsChoosePlaying);

        // Each track gets a fresh MediaPlayer; releasing the old one also clears _isPrepared, so
        // the controls ignore the new player until it is ready.
        releaseMediaPlayer();
        _mediaPlayer = new MediaPlayer();
        _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        _mediaPlayer.setOnPreparedListener(this);
        _mediaPlayer.setOnCompletionListener(this);
        _mediaPlayer.setOnErrorListener(this);

        // The listener learns of the new index, and that loading started, before preparation
        // begins; onPrepared or onError ends the loading.
        if (_musicControlListener != null) {
            _musicControlListener.onLoadingMusic(true);
            _musicControlListener.onPlayMusic(_audioIndex, _prevAudioIndex);
        }
        try {
            // Device songs hold a content URI, which needs this context to resolve; SoundCloud
            // tracks hold a stream URL that is logged and then opened directly.
            if (_currentAudio.getMusicLocal()) {
                _mediaPlayer.setDataSource(this, Uri.parse(_currentAudio.getStreamURL()));
            } else {
                _logFirebase.logEventRequestSoundClound(_currentAudio.getTitle());
                _mediaPlayer.setDataSource(_currentAudio.getStreamURL());
            }
            // Returns at once; onPrepared or onError follows through the listeners set above.
            _mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A bad source is handled like a playback error, so the listener's loading state still
            // ends.
            onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        _isPrepared = true;
        mp.start();
        // The notification is posted only once audio actually starts, not while a stream is still
        // buffering.
        startForegroundNotification();
        if (_musicControlListener != null) {
            _musicControlListener.onLoadingMusic(false);
        }
    }

    /**
     * At a track's end the same track plays again when repeat is on, else the next one.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Repeat is read from storage at each track end, so a change applies from the next
        // completion.
        if (new StorageUtil(this).loadRepeat()) {
            playAudio(_audioIndex);
        } else {
            controlNextMusic();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        _logFirebase.logEventErrorLoadMusic("what " + what + " extra " + extra);
        if (_musicControlListener != null) {
            _musicControlListener.onLoadingMusic(false);
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and no next track starts.
        return true;
    }

    /**
     * The next track of the list, the first after the last.
     */
    public void controlNextMusic() {
        int size = GlobalVariable.getInstance().getListAudioPassing(this).size();
        if (size > 0) {
            // E.g. with 5 tracks, index 4 wraps to 0, and -1 before any track gives 0.
            playAudio((_audioIndex + 1) % size);
        }
    }

    /**
     * The previous track of the list, the last before the first.
     */
    public void controlPreviousMusic() {
        int size = GlobalVariable.getInstance().getListAudioPassing(this).size();
        if (size > 0) {
            // E.g. with 5 tracks, index 0 wraps to 4; adding size keeps the dividend non-negative,
            // since Java's % keeps the sign of the left operand.
            playAudio((_audioIndex - 1 + size) % size);
        }
    }

    public void controlPauseMusic() {
        if (getMediaIsPlaying()) {
            _mediaPlayer.pause();
            _currentAudio.setState(Audio.State.kStateIsChoosePause);
            // false keeps the notification on screen while the service leaves the foreground.
            stopForeground(false);
            _startForground = false;
            if (_musicControlListener != null) {
                _musicControlListener.onPauseMusic(_audioIndex);
            }
        }
    }

    public void controlResumeMusic() {
        // Only a prepared, paused player is restarted; _isPrepared being true also means
        // _mediaPlayer is not null.
        if (_isPrepared && !_mediaPlayer.isPlaying()) {
            _mediaPlayer.start();
            _currentAudio.setState(Audio.State.kStateIsChoosePlaying);
            startForegroundNotification();
            if (_musicControlListener != null) {
                _musicControlListener.onResumeMusic(_audioIndex);
            }
        }
    }

    public void controlSeekTo(int position) {
        if (_isPrepared) {
            _mediaPlayer.seekTo(position);
        }
    }

    public boolean getMediaIsPlaying() {
        // _isPrepared is checked first so a released or preparing player is never asked.
        return _isPrepared && _mediaPlayer.isPlaying();
    }

    public MediaPlayer getMediaPlayer() {
        return _mediaPlayer;
    }

    public int getAudioIndex() {
        return _audioIndex;
    }

    public int getPrevAudioIndex() {
        return _prevAudioIndex;
    }

    public int getAudioSessionId() {
        return _mediaPlayer != null ? _mediaPlayer.getAudioSessionId() : 0;
    }

    public boolean getStartForground() {
        return _startForground;
    }

    public MyCountDownTimer getCountDownTimer() {
        return _countDownTimer;
    }

    /**
     * Starts the sleep timer anew; when it ends, playback pauses.
     */
    public void startCountDownTimer(long millisInFuture, long countDownInterval) {
        // Only one sleep timer runs; starting a new one cancels the old one.
        stopCountDownTimer();
        _countDownTimer = new MyCountDownTimer(millisInFuture, countDownInterval, new Runnable() {
            @Override
            public void run() {
                // Cleared before pausing so getCountDownTimer reports no timer once it has fired.
                _countDownTimer = null;
                controlPauseMusic();
            }
        });
        _countDownTimer.setCallBackTick(_countDownTimerCallBackTick);
        _countDownTimer.start();
    }

    public void stopCountDownTimer() {
        if (_countDownTimer != null) {
            _countDownTimer.cancel();
            _countDownTimer = null;
        }
    }

    public void setCountDownTimerCallBackTick(MyCountDownTimer.CountDownTimerCallBackTick callBackTick) {
        _countDownTimerCallBackTick = callBackTick;
        if (_countDownTimer != null) {
            _countDownTimer.setCallBackTick(callBackTick);
        }
    }

    private void releaseMediaPlayer() {
        // Reset even with no player, so the controls stay off until the next onPrepared.
        _isPrepared = false;
        if (_mediaPlayer != null) {
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
    }

    private void startForegroundNotification() {
        // Channels exist only from Android O on; creating the same channel id again on later calls
        // leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel),
                            android.app.NotificationManager.IMPORTANCE_LOW));
        }
        // The tap opens MusicPlayerActivity with INDEX_MUSIC -1, the value that onStartCommand and
        // playAudio treat as no track to start.
        Intent intent = new Intent(this, MusicPlayerActivity.class).putExtra("INDEX_MUSIC", -1);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.player_button_play)
                .setContentTitle(_currentAudio.getTitle())
                .setContentText(_currentAudio.getAuthor().getUserName())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Each call updates the same notification with the current track's title and author.
        startForeground(NOTIFICATION_ID, notification);
        _startForground = true;
    }
}
