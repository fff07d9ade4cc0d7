/*
 * Provides a two-tab pager of ListAudioFragment, one tab for best listening and one for best new.
 * Each fragment is created on the first getItem call for its position and cached, so later calls
 * return the same instance. resetPage stores a new page id and forwards it to whichever fragments
 * already exist. Fragments created afterwards pick up the stored id.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import musicapp.tubemusic.com.musicapp.Fragment.ListAudioFragment;
import musicapp.tubemusic.com.musicapp.R;

public class ViewPagerMainAdapter extends FragmentPagerAdapter {

    private Context _context = null;
    private int _idPage = 0;
    /**
     * Cached per position so getItem never builds a second fragment for the same tab.
     */
    private ListAudioFragment _listAudioFragmentBestListening = null, _listAudioFragmentBestNew = null;


    public ViewPagerMainAdapter(FragmentManager fm, Context context, int idPage) {
        super(fm);

        _context = context;
        _idPage = idPage;

        _listAudioFragmentBestListening = null;
        _listAudioFragmentBestNew = null;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            case 0:
                // The two tabs differ only in the tab id, with the same _idPage and an empty last
                // argument.
                if(_listAudioFragmentBestListening == null)
                    _listAudioFragmentBestListening = ListAudioFragment.newInstance(_context, ListAudioFragment.TAG_ID_BEST_LISTENING, _idPage, "");
                return _listAudioFragmentBestListening;

            case 1:
                if(_listAudioFragmentBestNew == null)
                    _listAudioFragmentBestNew = ListAudioFragment.newInstance(_context, ListAudioFragment.TAG_ID_BEST_NEW, _idPage, "");
                return _listAudioFragmentBestNew;
        }
        // Positions other than 0 and 1 yield null. getCount keeps the pager within these two
        // positions.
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
                return _context.getResources().getString(R.string.viewpage_main_best_listening);

            case 1:
                return _context.getResources().getString(R.string.viewpage_main_best_new);
        }

        return null;
    }

    /**
     * Fragments that do not exist yet receive the new id later, because getItem reads _idPage when
     * it creates them.
     */
    public void resetPage(int idPage)
    {
        _idPage = idPage;
        if(_listAudioFragmentBestListening != null)
            _listAudioFragmentBestListening.resetPage(_idPage);
        if(_listAudioFragmentBestNew != null)
            _listAudioFragmentBestNew.resetPage(_idPage);
    }
}
