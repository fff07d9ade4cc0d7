/*
 * Provides a two-tab pager for offline content: a ListAudioFragment with all offline audio and an
 * AlbumFragment. Each fragment is created lazily on its first getItem call and cached. resetPage
 * refreshes whichever fragments exist, using the page id given at construction.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import musicapp.tubemusic.com.musicapp.Fragment.AlbumFragment;
import musicapp.tubemusic.com.musicapp.Fragment.ListAudioFragment;
import musicapp.tubemusic.com.musicapp.R;

public class ViewPagerMainOfflineAdapter extends FragmentPagerAdapter {

    private Context _context = null;
    private int _idPage = 0;
    private ListAudioFragment _listAudioFragmentAllAudio = null;
    private AlbumFragment _listAlbumFragment = null;
    public ViewPagerMainOfflineAdapter(FragmentManager fm, Context context, int idPage) {
        super(fm);

        _context = context;
        _idPage = idPage;
    }

    @Override
    public Fragment getItem(int position) {
        // Logs each request; because fragments are cached, a position creates its fragment only on
        // its first request.
        Log.d("MusicApp", "getItem Position: " + position);

        switch (position)
        {
            case 0:
                if(_listAudioFragmentAllAudio == null)
                    _listAudioFragmentAllAudio = ListAudioFragment.newInstance(_context, ListAudioFragment.TAG_ID_OFFLINE_ALL, _idPage, "");

                return _listAudioFragmentAllAudio;

            case 1:
                if(_listAlbumFragment == null)
                    _listAlbumFragment = AlbumFragment.newInstance(_context);

                return _listAlbumFragment;
        }
        // Positions other than 0 and 1 yield null; getCount limits the pager to two pages.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position)
        {
            case 0:
                return _context.getResources().getString(R.string.viewpage_main_offline_all);

            case 1:
                return _context.getResources().getString(R.string.viewpage_main_offline_album);
        }

        return null;
    }

    /**
     * Takes no id; the audio tab is reset with the _idPage given to the constructor, and the album
     * tab by its own resetPage.
     */
    public void resetPage()
    {
        if(_listAudioFragmentAllAudio != null)
            _listAudioFragmentAllAudio.resetPage(_idPage);
        if(_listAlbumFragment != null)
            _listAlbumFragment.resetPage();
    }
}
