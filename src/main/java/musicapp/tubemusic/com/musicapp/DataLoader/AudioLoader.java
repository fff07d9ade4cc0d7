/*
 * Builds Audio items from MediaStore's media table, limited to music with a non-empty title;
 * getAllAudios lists them all in the saved order, and other loaders in the package narrow the
 * query through getAudios.
 */
package musicapp.tubemusic.com.musicapp.DataLoader;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

/**
 * The device's songs from MediaStore, in the sort order that StorageUtil holds.
 */
public class AudioLoader {

    /**
     * Keeps only rows flagged as music and having a non-empty title.
     */
    private static final String SELECTION_MUSIC = MediaStore.Audio.Media.IS_MUSIC + "=1 AND "
            + MediaStore.Audio.Media.TITLE + " != ''";

    /**
     * Read by index in getAudios: id, title, artist, duration, album id.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID
    };

    public static ArrayList<Audio> getAllAudios(Context context) {
        return getAudios(context, null, null, new StorageUtil(context).loadAudioSortOrder());
    }

    /**
     * Music that also matches the selection, when one is given.
     */
    static ArrayList<Audio> getAudios(Context context, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<Audio> listAudio = new ArrayList<>();
        // E.g. AlbumAudioLoader's selection gives "is_music=1 AND title != '' AND album_id=?",
        // with its one argument bound to that placeholder.
        String where = selection == null ? SELECTION_MUSIC : SELECTION_MUSIC + " AND " + selection;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, where, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    // The stream URL is the track's content URI built from its id, and the artwork
                    // URI comes from its album id, so playback and images need no file path.
                    listAudio.add(new Audio(id, cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                            Utilities.getAlbumArtUri(cursor.getInt(4)).toString(),
                            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString()));
                }
            } finally {
                cursor.close();
            }
        }
        return listAudio;
    }
}
