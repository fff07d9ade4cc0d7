/*
 * Queries MediaStore's album table and turns each row into an Album; getAllAlbums lists every
 * album in the saved order, and getAlbum looks one up by id.
 */
package musicapp.tubemusic.com.musicapp.DataLoader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;

/**
 * The device's albums from MediaStore, in the album sort order that StorageUtil holds.
 */
public class AlbumLoader {

    /**
     * Column order matters: getAlbums reads these by index 0 to 4 into the Album constructor.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR
    };

    public static ArrayList<Album> getAllAlbums(Context context) {
        return getAlbums(context, null, null, new StorageUtil(context).loadAlbumSortOrder());
    }

    /**
     * The album with this id, or an empty one with no songs when the device has none.
     */
    public static Album getAlbum(Context context, int albumId) {
        ArrayList<Album> albums = getAlbums(context, MediaStore.Audio.Albums._ID + "=?",
                new String[] { String.valueOf(albumId) }, null);
        // With no matching row, a placeholder with the asked id, empty names and zero counts is
        // returned, so callers never get null.
        return albums.isEmpty() ? new Album(albumId, "", "", 0, 0) : albums.get(0);
    }

    /**
     * Null selection and arguments match every album; a null sort order leaves the order to the
     * provider.
     */
    private static ArrayList<Album> getAlbums(Context context, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<Album> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selectionArgs, sortOrder);
        // A null cursor yields an empty list rather than an exception.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    albums.add(new Album(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getInt(3), cursor.getInt(4)));
                }
            } finally {
                // Closed in finally so a failing read still frees the cursor.
                cursor.close();
            }
        }
        return albums;
    }
}
