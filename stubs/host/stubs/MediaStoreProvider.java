/*
 * Stand-in for the device's media database (MediaStore), which Robolectric lacks: a
 * ContentProvider for authority "media" that answers audio-media and album queries from SQLite,
 * with the caller's projection, selection, arguments and sort order. Albums are computed from the
 * songs. It is seeded with a few songs on three albums. Like the device's, it refuses an app that
 * has not been granted READ_EXTERNAL_STORAGE.
 */
package stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    /**
     * _id, title, artist, album, album_id, year, duration (ms), track.
     */
    private static final Object[][] SONGS = {
            {1, "Morning Light", "Clara Moss", "Quiet Rooms", 10, 2019, 214000, 2},
            {2, "Open Window", "Clara Moss", "Quiet Rooms", 10, 2019, 187000, 3},
            {3, "Paper Boats", "Clara Moss", "Quiet Rooms", 10, 2019, 243000, 1},
            {4, "Harbour Song", "The Low Tides", "Salt and Iron", 20, 2015, 305000, 2},
            {5, "Anchor Down", "The Low Tides", "Salt and Iron", 20, 2015, 176000, 1},
            {6, "Echo Valley", "Brass Pines", "Field Notes", 30, 0, 268000, 1},
            {7, "Cedar Smoke", "Brass Pines", "Field Notes", 30, 0, 199000, 2},
    };

    private SQLiteOpenHelper _helper;

    @Override
    public boolean onCreate() {
        _helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT,"
                        + " artist_key TEXT, album TEXT, album_key TEXT, album_id INTEGER, year INTEGER,"
                        + " duration INTEGER, track INTEGER, is_music INTEGER, _data TEXT)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist, artist_key,"
                        + " COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear FROM audio GROUP BY album_id");
                for (Object[] song : SONGS) {
                    ContentValues values = new ContentValues();
                    values.put("_id", (Integer) song[0]);
                    values.put("title", (String) song[1]);
                    values.put("title_key", key((String) song[1]));
                    values.put("artist", (String) song[2]);
                    values.put("artist_key", key((String) song[2]));
                    values.put("album", (String) song[3]);
                    values.put("album_key", key((String) song[3]));
                    values.put("album_id", (Integer) song[4]);
                    values.put("year", (Integer) song[5]);
                    values.put("duration", (Integer) song[6]);
                    values.put("track", (Integer) song[7]);
                    values.put("is_music", 1);
                    values.put("_data", "/sdcard/Music/" + song[1] + ".mp3");
                    db.insert("audio", null, values);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * MediaStore's sort keys order names without case.
     */
    private static String key(String name) {
        // A key here is only the lowercased name. MediaStore's own keys (MediaStore.Audio.keyFor)
        // also drop leading articles and punctuation and use collation keys, so sort orders can
        // differ.
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading " + uri + " requires " + Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String path = uri.getPath();
        if (path.endsWith("/audio/media")) {
            builder.setTables("audio");
        } else if (path.endsWith("/audio/albums")) {
            builder.setTables("albums");
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return builder.query(_helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where MediaStore reports a MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused here, while MediaStore accepts inserts, updates and deletes from apps
        // allowed to make them.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
