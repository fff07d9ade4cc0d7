package musicapp.tubemusic.com.musicapp.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;

import musicapp.tubemusic.com.musicapp.Fragment.AlbumDetailFragment;
import musicapp.tubemusic.com.musicapp.MusicPlayerActivity;
import musicapp.tubemusic.com.musicapp.R;

public class NavigationUtil {

    /**
     * Shows the album's page over the current one in fragment_container, on the back stack, so
     * going back shows the album list as it was.
     */
    public static void navigateToAlbum(Context context, int albumId, Pair<View, String> transitionViews) {
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = AlbumDetailFragment.newInstance(albumId, Utilities.isLollipop(), transitionViews.second);
        Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(R.id.fragment_container, fragment);
        transaction.addToBackStack(null).commit();
    }

    /**
     * Opens the system's effects panel for the player's audio session; callers offer it only when
     * Utilities.hasEffectsPanel is true.
     */
    public static void navigateToEqualizer(Activity context) {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayerActivity.getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.startActivityForResult(intent, 666);
    }
}
