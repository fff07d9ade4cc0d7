package musicapp.tubemusic.com.musicapp.Utils;

import android.content.Context;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.MediaPlayerService;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;

/**
 * State shared by the screens and the player service of one process: the list handed to the
 * player, the live service, and the favourites, which StorageUtil keeps across restarts. No list
 * getter returns null.
 */
public class GlobalVariable {

    public enum TYPE_LIST_OF_AUDIO {
        kListMost, kListNewest, kListOffline
    }

    private static GlobalVariable _instance = null;

    private int _mainActivityCount = 0;
    private MediaPlayerService _player = null;
    private boolean _serviceBound = false;
    private TYPE_LIST_OF_AUDIO _typeListAudio = TYPE_LIST_OF_AUDIO.kListMost;
    private ArrayList<Audio> _listAudioPassing = new ArrayList<>();
    private ArrayList<Audio> _listAudioStoragePassing = new ArrayList<>();
    /**
     * Null until first read, then loaded from StorageUtil.
     */
    private ArrayList<Audio> _listFavouriteAudio = null;
    private ArrayList<Audio> _listFavouriteAudioNewest = null;

    public static synchronized GlobalVariable getInstance() {
        if (_instance == null) {
            _instance = new GlobalVariable();
        }
        return _instance;
    }

    public int getMainActivityCount() {
        return _mainActivityCount;
    }

    public void setMainActivityCount(int mainActivityCount) {
        _mainActivityCount = mainActivityCount;
    }

    public MediaPlayerService getPlayer() {
        return _player;
    }

    public void setPlayer(MediaPlayerService player) {
        _player = player;
    }

    public boolean getServiceBound() {
        return _serviceBound;
    }

    public void setServiceBound(boolean serviceBound) {
        _serviceBound = serviceBound;
    }

    public TYPE_LIST_OF_AUDIO getTypeListAudio() {
        return _typeListAudio;
    }

    public void setTypeListAudio(TYPE_LIST_OF_AUDIO typeListAudio) {
        _typeListAudio = typeListAudio;
    }

    /**
     * The rows shown where a track was picked; the player plays by index in this list. It is one
     * list, refilled in place, so the player screen and the service that hold it see the same rows.
     */
    public ArrayList<Audio> getListAudioPassing(Context context) {
        return _listAudioPassing;
    }

    public void setListAudioPassing(ArrayList<Audio> listAudio, Context context) {
        if (listAudio != _listAudioPassing) {
            _listAudioPassing.clear();
            if (listAudio != null) {
                _listAudioPassing.addAll(listAudio);
            }
        }
    }

    /**
     * The whole result the shown rows come from, so the player's list can page further.
     */
    public ArrayList<Audio> getListAudioStoragePassing(Context context) {
        return _listAudioStoragePassing;
    }

    public void setListAudioStoragePassing(ArrayList<Audio> listAudio, Context context) {
        _listAudioStoragePassing = listAudio != null ? listAudio : new ArrayList<Audio>();
    }

    /**
     * Favourites picked from the best-listening and on-device lists.
     */
    public ArrayList<Audio> getListFavouriteAudio(Context context) {
        if (_listFavouriteAudio == null) {
            _listFavouriteAudio = new StorageUtil(context).loadListFavouriteAudio();
        }
        return _listFavouriteAudio;
    }

    public void setListFavouriteAudio(ArrayList<Audio> listAudio, Context context) {
        _listFavouriteAudio = listAudio;
        new StorageUtil(context).storeListFavouriteAudio(listAudio);
    }

    /**
     * Favourites picked from the newest lists.
     */
    public ArrayList<Audio> getListFavouriteAudioNewest(Context context) {
        if (_listFavouriteAudioNewest == null) {
            _listFavouriteAudioNewest = new StorageUtil(context).loadListFavouriteAudioNewest();
        }
        return _listFavouriteAudioNewest;
    }

    public void setListFavouriteAudioNewest(ArrayList<Audio> listAudio, Context context) {
        _listFavouriteAudioNewest = listAudio;
        new StorageUtil(context).storeListFavouriteAudioNewest(listAudio);
    }
}
