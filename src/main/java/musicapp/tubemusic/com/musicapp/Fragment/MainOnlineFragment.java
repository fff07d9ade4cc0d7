package musicapp.tubemusic.com.musicapp.Fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import musicapp.tubemusic.com.musicapp.Adapter.ViewPagerMainAdapter;
import musicapp.tubemusic.com.musicapp.MainActivity;
import musicapp.tubemusic.com.musicapp.R;

/**
 * An online page (home, favourites or a genre): its toolbar as the action bar, with the drawer
 * button and the page title, over the best-listening and best-new tabs.
 */
public class MainOnlineFragment extends Fragment {

    private Toolbar _toolbar;
    private ViewPagerMainAdapter _viewPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _viewPagerAdapter = new ViewPagerMainAdapter(getChildFragmentManager(), getActivity(), MainActivity._idPage);
        View rootView = inflatePage(this, inflater, container, _viewPagerAdapter);
        _toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        return rootView;
    }

    /**
     * Back from a page shown over this one, the toolbar becomes the action bar again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setUpToolbar(this, _toolbar);
        }
    }

    /**
     * Loads both tabs again for the page now chosen.
     */
    public void reset() {
        _viewPagerAdapter.resetPage(MainActivity._idPage);
    }

    static View inflatePage(Fragment fragment, LayoutInflater inflater, ViewGroup container, PagerAdapter adapter) {
        View rootView = inflater.inflate(R.layout.fragment_main_layout, container, false);
        setUpToolbar(fragment, (Toolbar) rootView.findViewById(R.id.toolbar));
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        ((TabLayout) rootView.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return rootView;
    }

    static void setUpToolbar(Fragment fragment, Toolbar toolbar) {
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(MainActivity._idPage);
    }
}
