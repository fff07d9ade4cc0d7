/*
 * Supplies the two pages of the music player screen. Each is created on first request and cached.
 * The first page receives the activity and both audio lists passed to the constructor; the second
 * receives the activity and an empty string.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Fragment.MusicPlayer1Fragment;
import musicapp.tubemusic.com.musicapp.Fragment.MusicPlayer2Fragment;
import musicapp.tubemusic.com.musicapp.MusicPlayerActivity;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;

public class ViewPagerMusicPlayerAdapter extends FragmentPagerAdapter {

    MusicPlayer1Fragment musicPlayer1Fragment = null;
    MusicPlayer2Fragment musicPlayer2Fragment = null;
    /**
     * The activity and both lists are held only to be handed to the first fragment when it is
     * created.
     */
    MusicPlayerActivity player;
    ArrayList<Audio> audioListStorage;
    ArrayList<Audio> audioList;

    public ViewPagerMusicPlayerAdapter(FragmentManager fm, MusicPlayerActivity player, ArrayList<Audio> audioListStorage,  ArrayList<Audio> audioList) {
        super(fm);

        this.player = player;
        this.audioListStorage = audioListStorage;
        this.audioList = audioList;
    }

    @Override
    public Fragment getItem(int pos) {
        switch(pos){

            case 0:
                if(musicPlayer1Fragment == null)
                    musicPlayer1Fragment = MusicPlayer1Fragment.newInstance(player, audioListStorage, audioList);
                return musicPlayer1Fragment;
            case 1:
                if(musicPlayer2Fragment == null)
                    musicPlayer2Fragment = MusicPlayer2Fragment.newInstance(player,"");
                return musicPlayer2Fragment;
            // Any position other than 0 and 1 returns the same cached second fragment. getCount of
            // 2 keeps the pager from asking for one.
            default:
                if(musicPlayer2Fragment == null)
                    musicPlayer2Fragment = MusicPlayer2Fragment.newInstance(player,"");
                return musicPlayer2Fragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
