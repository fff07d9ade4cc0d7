/*
 * Lists the music tracks of one album through AudioLoader, filtered by album id and ordered by the
 * saved album-song order.
 */
package musicapp.tubemusic.com.musicapp.DataLoader;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;

/**
 * One album's songs, in the album-song sort order that StorageUtil holds.
 */
public class AlbumAudioLoader {

    public static ArrayList<Audio> getAudioForAlbum(Context context, int albumId) {
        // The id is bound as the argument of the single placeholder rather than spliced into the
        // query text.
        return AudioLoader.getAudios(context, MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[] { String.valueOf(albumId) }, new StorageUtil(context).loadAlbumAudioSortOrder());
    }
}
