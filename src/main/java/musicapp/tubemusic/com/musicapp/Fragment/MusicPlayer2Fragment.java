/*
 * Shows the current song's artwork and hands a bitmap of it to the player through onArtLoaded. The
 * image URI travels in the fragment's argument Bundle and is applied once the ImageView exists in
 * onCreateView. A non-empty URI loads through the image loader, and on failure both the view and
 * the player get built-in drawables. A null or empty URI gets the same defaults at once. Before
 * the view is created, setImageResource only records the source.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import musicapp.tubemusic.com.musicapp.MusicPlayerActivity;
import musicapp.tubemusic.com.musicapp.R;

public class MusicPlayer2Fragment extends Fragment {

    MusicPlayerActivity player = null;
    ImageView imageviewDisk = null;

    Animation startRotateAnimation = null;

    /**
     * The last source passed to setImageResource, kept even while no view exists.
     */
    String imageSource = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_player_2_fragment, container, false);

        imageviewDisk = (ImageView) view.findViewById(R.id.imageSongThumbnail);
        // Applies the URI stored by newInstance; the view must be assigned first, since
        // setImageResource does nothing visible while imageviewDisk is null.
        setImageResource(getArguments().getString("imageSource"));

        startRotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.android_rotate_animation);
        startRotateAnimation.setRepeatMode(Animation.INFINITE);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.e("Nova Tunes", "OndestroyView MusicPlayer2");
    }

    public void setPlayer(MusicPlayerActivity player) {
        this.player = player;
    }

    /**
     * Records the source and, once the view exists, either loads it or falls back to the defaults;
     * before onCreateView no image is shown and the player is not told.
     */
    public void setImageResource(String imageResource) {
        imageSource = imageResource;

        if ((imageSource != null) && (imageSource != "")) {
            if (imageviewDisk != null) {
                // The artwork is fetched off the main thread. The listener runs on it once the
                // image has come or failed; a later call for the same view replaces this one.
                ImageLoader.getInstance().displayImage(imageSource, imageviewDisk, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                        // The player may be absent, in which case only the view is updated.
                        if (player != null) {
                            player.onArtLoaded(bmp);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failure shows the default drawable and still gives the player a
                        // bitmap.
                        imageviewDisk.setImageResource(R.drawable.image_music_player);
                        if (player != null) {
                            // Loads the default background synchronously from a drawable URI so
                            // the player still receives a bitmap.
                            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.background_default);
                            player.onArtLoaded(bitmap);
                        }
                    }
                });
            }
        } else {
            // Null or empty source: shows the default disk image and gives the player the default
            // background.
            if (imageviewDisk != null) {
                imageviewDisk.setImageResource(R.drawable.image_music_player);
                if (player != null) {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.background_default);
                    player.onArtLoaded(bitmap);
                }
            }
        }
    }


    /**
     * The player is held in a field, while the image source goes into the argument Bundle that
     * onCreateView reads.
     */
    public static MusicPlayer2Fragment newInstance(MusicPlayerActivity player, String imageResource) {
        MusicPlayer2Fragment musicPlayer2Fragment = new MusicPlayer2Fragment();
        musicPlayer2Fragment.setPlayer(player);

        Bundle bundlePassing = new Bundle();
        bundlePassing.putString("imageSource", imageResource);
        musicPlayer2Fragment.setArguments(bundlePassing);

        return musicPlayer2Fragment;
    }
}
