package musicapp.tubemusic.com.musicapp.Interface;

/**
 * Playback events that MediaPlayerService reports to the player screen.
 */
public interface OnMusicControlListener {
    void onLoadingMusic(boolean isLoading);

    void onPlayMusic(int newIndex, int prevIndex);

    void onPauseMusic(int index);

    void onResumeMusic(int index);

    void onStopMusic();
}
