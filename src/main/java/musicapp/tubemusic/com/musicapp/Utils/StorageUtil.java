/*
 * Loads and stores the repeat flag, the album layout, a permission flag, three MediaStore sort
 * orders and two favourite lists, all in one private SharedPreferences file. Each load returns a
 * default when its key has never been written. Each store uses apply, which updates the in-memory
 * values at once and writes to disk in the background. Favourite lists go through Gson as JSON on
 * every store and load, and GlobalVariable keeps the loaded lists in memory.
 */
package musicapp.tubemusic.com.musicapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;

/**
 * The app's stored settings and favourites, in one SharedPreferences file. Lists are kept as JSON.
 */
public class StorageUtil {

    /**
     * The preferences file name; renaming it leaves every earlier setting and favourite behind in
     * the old file.
     */
    private static final String STORAGE = "musicapp.tubemusic.com.musicapp.STORAGE";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_ALBUMS_IN_GRID = "albums_in_grid";
    private static final String KEY_READ_EXTERNAL_PERMISSION = "read_external_permission";
    private static final String KEY_AUDIO_SORT_ORDER = "audio_sort_order";
    private static final String KEY_ALBUM_SORT_ORDER = "album_sort_order";
    private static final String KEY_ALBUM_AUDIO_SORT_ORDER = "album_audio_sort_order";
    /**
     * Renaming either favourite key makes the saved lists load as empty.
     */
    private static final String KEY_FAVOURITE = "favourite_audio";
    private static final String KEY_FAVOURITE_NEWEST = "favourite_audio_newest";

    /**
     * Android hands out one SharedPreferences object per file name in a process, so separate
     * StorageUtil instances see each other's writes.
     */
    private final SharedPreferences _preferences;

    public StorageUtil(Context context) {
        _preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public boolean loadRepeat() {
        return _preferences.getBoolean(KEY_REPEAT, false);
    }

    public void storeRepeat(boolean repeat) {
        // apply returns before the disk write finishes and reports no error, unlike commit.
        _preferences.edit().putBoolean(KEY_REPEAT, repeat).apply();
    }

    public boolean loadAlbumsInGrid() {
        return _preferences.getBoolean(KEY_ALBUMS_IN_GRID, false);
    }

    public void storeAlbumsInGrid(boolean inGrid) {
        _preferences.edit().putBoolean(KEY_ALBUMS_IN_GRID, inGrid).apply();
    }

    public boolean loadStoreReadExternalPermission() {
        return _preferences.getBoolean(KEY_READ_EXTERNAL_PERMISSION, false);
    }

    public void storeReadExternalPermission(boolean granted) {
        _preferences.edit().putBoolean(KEY_READ_EXTERNAL_PERMISSION, granted).apply();
    }

    public String loadAudioSortOrder() {
        // With nothing stored, songs come back in MediaStore's default order for audio media.
        return _preferences.getString(KEY_AUDIO_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void storeAudioSortOrder(String sortOrder) {
        _preferences.edit().putString(KEY_AUDIO_SORT_ORDER, sortOrder).apply();
    }

    public String loadAlbumSortOrder() {
        return _preferences.getString(KEY_ALBUM_SORT_ORDER, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public void storeAlbumSortOrder(String sortOrder) {
        _preferences.edit().putString(KEY_ALBUM_SORT_ORDER, sortOrder).apply();
    }

    public String loadAlbumAudioSortOrder() {
        // The default orders an album's songs by track number, then by title key.
        return _preferences.getString(KEY_ALBUM_AUDIO_SORT_ORDER, "track, title_key");
    }

    public void storeAlbumAudioSortOrder(String sortOrder) {
        _preferences.edit().putString(KEY_ALBUM_AUDIO_SORT_ORDER, sortOrder).apply();
    }

    public ArrayList<Audio> loadListFavouriteAudio() {
        return loadList(KEY_FAVOURITE);
    }

    public void storeListFavouriteAudio(ArrayList<Audio> listAudio) {
        storeList(KEY_FAVOURITE, listAudio);
    }

    public ArrayList<Audio> loadListFavouriteAudioNewest() {
        return loadList(KEY_FAVOURITE_NEWEST);
    }

    public void storeListFavouriteAudioNewest(ArrayList<Audio> listAudio) {
        storeList(KEY_FAVOURITE_NEWEST, listAudio);
    }

    private ArrayList<Audio> loadList(String key) {
        // An unwritten key parses from "[]" to an empty list; the TypeToken keeps the element
        // type, so entries become Audio objects and not generic maps.
        ArrayList<Audio> listAudio = new Gson().fromJson(_preferences.getString(key, "[]"),
                new TypeToken<ArrayList<Audio>>() {}.getType());
        // Gson yields null for the stored text "null", which storeList writes when given a null
        // list, so this line turns that back into an empty list.
        return listAudio != null ? listAudio : new ArrayList<Audio>();
    }

    private void storeList(String key, ArrayList<Audio> listAudio) {
        // Gson skips transient fields, so an Audio's playing state is never written.
        _preferences.edit().putString(key, new Gson().toJson(listAudio)).apply();
    }
}
