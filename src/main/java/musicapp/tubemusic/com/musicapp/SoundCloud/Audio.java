package musicapp.tubemusic.com.musicapp.SoundCloud;

import com.google.gson.annotations.SerializedName;

/**
 * One track: a SoundCloud API track (read from its JSON) or a song on the device. Favourites are
 * kept as JSON of this class, so every field but the playing state is stored.
 */
public class Audio {

    /**
     * How the player's list shows the row: the playing track animates its bars, a paused one shows
     * them still.
     */
    public enum State {
        kStateNone, kStateIsChoosePlaying, kStateIsChoosePause
    }

    public static class Author {
        @SerializedName("username")
        private String _userName;

        public Author(String userName) {
            _userName = userName;
        }

        public String getUserName() {
            return _userName;
        }
    }

    @SerializedName("id")
    private int _id;
    @SerializedName("title")
    private String _title;
    @SerializedName("user")
    private Author _author;
    /**
     * Milliseconds.
     */
    @SerializedName("duration")
    private long _duration;
    @SerializedName("artwork_url")
    private String _artworkURL;
    /**
     * An http address for a SoundCloud track, a content URI for a device song.
     */
    @SerializedName("stream_url")
    private String _streamURL;
    @SerializedName("created_at")
    private String _createAt;
    @SerializedName("music_local")
    private boolean _musicLocal;

    private transient State _state = State.kStateNone;

    /**
     * A song on the device.
     */
    public Audio(int id, String title, String artist, long duration, String artworkURL, String streamURL) {
        _id = id;
        _title = title;
        _author = new Author(artist);
        _duration = duration;
        _artworkURL = artworkURL;
        _streamURL = streamURL;
        _musicLocal = true;
    }

    public int getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public Author getAuthor() {
        return _author;
    }

    public long getDuration() {
        return _duration;
    }

    /**
     * "" for a track without artwork, as the API sends null for it.
     */
    public String getArtworkURL() {
        return _artworkURL == null ? "" : _artworkURL;
    }

    public String getStreamURL() {
        return _streamURL;
    }

    public String getCreateAt() {
        return _createAt;
    }

    public boolean getMusicLocal() {
        return _musicLocal;
    }

    /**
     * Never null: Gson leaves a transient field unset, which reads as no state.
     */
    public State getState() {
        return _state == null ? State.kStateNone : _state;
    }

    public void setState(State state) {
        _state = state;
    }
}
