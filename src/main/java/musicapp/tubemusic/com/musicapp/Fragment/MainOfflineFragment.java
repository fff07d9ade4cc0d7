package musicapp.tubemusic.com.musicapp.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import musicapp.tubemusic.com.musicapp.Adapter.ViewPagerMainOfflineAdapter;
import musicapp.tubemusic.com.musicapp.MainActivity;
import musicapp.tubemusic.com.musicapp.R;

/**
 * The on-device page: its toolbar as the action bar over the songs and albums tabs.
 */
public class MainOfflineFragment extends Fragment {

    private Toolbar _toolbar;
    private ViewPagerMainOfflineAdapter _viewPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _viewPagerAdapter = new ViewPagerMainOfflineAdapter(getChildFragmentManager(), getActivity(), MainActivity._idPage);
        View rootView = MainOnlineFragment.inflatePage(this, inflater, container, _viewPagerAdapter);
        _toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        return rootView;
    }

    /**
     * Back from an album's page, the toolbar becomes the action bar again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            MainOnlineFragment.setUpToolbar(this, _toolbar);
        }
    }

    /**
     * Loads the songs and the albums again, as after the read permission is granted.
     */
    public void reset() {
        _viewPagerAdapter.resetPage();
    }
}
