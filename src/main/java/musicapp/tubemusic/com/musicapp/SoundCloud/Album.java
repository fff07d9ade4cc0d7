/*
 * Holds one device album's id, name, artist name, song count and year. Each is set once by the
 * constructor and read through a getter; there are no setters, so an Album never changes after it
 * is made.
 */
package musicapp.tubemusic.com.musicapp.SoundCloud;

/**
 * An album on the device. A year of 0 means the album has none.
 */
public class Album {
    private final int _id;
    private final String _name;
    private final String _nameArtist;
    private final int _audioCount;
    private final int _year;

    public Album(int id, String name, String nameArtist, int audioCount, int year) {
        _id = id;
        _name = name;
        _nameArtist = nameArtist;
        _audioCount = audioCount;
        _year = year;
    }

    public int getID() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getNameArtist() {
        return _nameArtist;
    }

    public int getAudioCount() {
        return _audioCount;
    }

    public int getYear() {
        return _year;
    }
}
