/*
 * Supplies a two-page pager for search results: page 0 and page 1 are each a ListAudioFragment
 * built from the same search string and page id but different tab ids. Fragments are created on
 * first request and cached in fields, so later getItem and resetPage calls reach the same
 * instances. resetPage stores the new page id and forwards it to whichever fragments already
 * exist, and a fragment created afterwards reads the new id from _idPage.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import musicapp.tubemusic.com.musicapp.Fragment.ListAudioFragment;
import musicapp.tubemusic.com.musicapp.R;

public class ViewPagerSearchAdapter extends FragmentPagerAdapter {
    private Context _context = null;

    /**
     * Starts as the search-activity page id. getItem reads it when building a fragment, so a
     * resetPage call before a tab is first shown still takes effect.
     */
    private int _idPage;
    private String _stringSearch;
    private ListAudioFragment _listAudioFragmentBestListening;
    private ListAudioFragment _listAudioFragmentBestNew;

    public ViewPagerSearchAdapter(FragmentManager fm, Context context,
                                   String stringSearch) {
        super(fm);
        _context = context;
        _idPage = ListAudioFragment.IDPAGE_ACTIVITY_SEARCH;
        _stringSearch = stringSearch;
        _listAudioFragmentBestListening = null;
        _listAudioFragmentBestNew = null;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 fall through and return null; getCount keeps the pager
        // within that range.
        Fragment fragment = null;
        Log.d("AppDebug", "getItem Position: " + position);

        switch (position) {
            case 0:
                if (_listAudioFragmentBestListening == null) {
                    // The tab id is the only thing that differs between the two lists.
                    _listAudioFragmentBestListening = ListAudioFragment.newInstance(_context,
                            ListAudioFragment.TAG_ID_BEST_LISTENING, _idPage, _stringSearch);
                }

                fragment = _listAudioFragmentBestListening;
                break;
            case 1:
                if (_listAudioFragmentBestNew == null) {
                    _listAudioFragmentBestNew = ListAudioFragment.newInstance(_context,
                            ListAudioFragment.TAG_ID_BEST_NEW, _idPage, _stringSearch);
                }
                fragment = _listAudioFragmentBestNew;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;

        // Titles come from string resources through the stored context, in the same order as the
        // pages in getItem.
        switch (position) {
            case 0:
                title = _context.getResources().getString(R.string.viewpage_main_best_listening);
                break;
            case 1:
                title = _context.getResources().getString(R.string.viewpage_main_best_new);
                break;
        }

        return title;
    }

    public void resetPage(int idPage) {
        _idPage = idPage;

        if (_listAudioFragmentBestListening != null) {
            _listAudioFragmentBestListening.resetPage(_idPage);
        }

        if (_listAudioFragmentBestNew != null) {
            _listAudioFragmentBestNew.resetPage(_idPage);
        }
    }
}
