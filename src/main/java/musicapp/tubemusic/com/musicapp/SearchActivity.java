/*
 * Shows results for the query of an ACTION_SEARCH intent in two tabs through
 * ViewPagerSearchAdapter, and while in the foreground listens for notification 4 to open
 * MusicPlayerActivity on the chosen index.
 */
package musicapp.tubemusic.com.musicapp;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import musicapp.tubemusic.com.musicapp.Adapter.ViewPagerSearchAdapter;
import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Interface.NotificationCallback;

/**
 * The searchable activity: the best-listening and best-new results for the query of an
 * ACTION_SEARCH intent, in two tabs. A tapped result opens the player on it.
 */
public class SearchActivity extends AppCompatActivity {

    private LogFirebase _logFireBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the main page layout, which supplies the toolbar, tabs and pager looked up below.
        setContentView(R.layout.fragment_main_layout);
        _logFireBase = new LogFirebase(this);

        // Any other launch leaves the query empty and logs no search.
        String query = "";
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            query = getIntent().getStringExtra(SearchManager.QUERY);
            _logFireBase.logEventButtonSearch(query);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(query);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The query goes to the adapter, which builds the result tabs from it.
        viewPager.setAdapter(new ViewPagerSearchAdapter(getSupportFragmentManager(), this, query));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Notification 4 is handled here while this activity is in the foreground, as MainActivity
     * does on its own pages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed on each pause, so one callback is active at a time
        // and none fires while another screen is in front.
        NotificationManager.getInstance().registerNotification(this, 4, new NotificationCallback() {
            @Override
            public void executeCallback(Object sender, int notificationId, Bundle data) {
                _logFireBase.logEventChoosePlayMusic("lv_search_activity");
                Intent intent = new Intent(SearchActivity.this, MusicPlayerActivity.class);
                // The posted bundle's "index" value becomes the INDEX_MUSIC extra for the player
                // screen.
                intent.putExtra("INDEX_MUSIC", data.getInt("index"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationManager.getInstance().unregisterNotification(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the search and returns to the screen below.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
