/*
 * Shows Album items from AlbumLoader in a RecyclerView that switches between a one-column list and
 * a two-column grid. onCreate restores the saved list or grid mode. onCreateView finds the views,
 * fits the layout manager and starts a background load through the loadAlbums AsyncTask. The task
 * fills the shared _albumList on the UI thread and then either installs a new adapter and
 * decoration or notifies the existing adapter. Menu items save a sort order and reload, or save
 * the display mode and rebuild the adapter and decoration in place.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Adapter.AlbumAdapter;
import musicapp.tubemusic.com.musicapp.DataLoader.AlbumLoader;
import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Widget.DividerItemDecoration;
import musicapp.tubemusic.com.musicapp.Widget.SpacesItemDecoration;

/**
 * Layout hiển thị danh sách album. Bao gồm 1 recyclerview, 
 * 3 frame layout kèm theo đó là loading progress bar, 
 * network error, list empty.
 */

public class AlbumFragment extends Fragment {
	/**
	 * Set by newInstance before the fragment is attached; initLayout falls back to getContext()
	 * when it is still null.
	 */
	private Context _context = null;
	
    private FrameLayout _frameLayoutLoadingListMusic = null;
    private FrameLayout _frameLayoutNetworkError = null;
    private FrameLayout _frameLayoutListEmpty = null;
    
    private RecyclerView _recyclerView = null;
    private AlbumAdapter _recyclerViewAdapter = null;
    private GridLayoutManager _gridLayoutManager = null;
    private RecyclerView.ItemDecoration _itemDecoration = null;
    
    /**
     * The list every adapter is built over; loads refill it in place on the UI thread rather than
     * replacing it, so any adapter created from it sees the new items.
     */
    private ArrayList<Album> _albumList = new ArrayList<Album>();

    private boolean _isGrid = false; // đang hiển thị ở dạng danh sách hay lưới.


    void setContext(Context context) {
    	 _context = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        // Read here, before onCreateView, because setLayoutManager there needs it to choose the
        // span count.
        _isGrid = new StorageUtil(getContext()).loadAlbumsInGrid();
    }
    

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recyclerview_fragment, container, false);
         
        // The order matters: initLayout finds the RecyclerView that setLayoutManager configures,
        // and loadAlbum(true) builds the adapter and decoration only after the manager is in
        // place.
        initLayout(rootView);
        setLayoutManager();

        loadAlbum(true);
        
        return rootView;
    }
    


    private void initLayout(final View rootView) {
    	if (_context == null) {
    		_context = getContext();
		}
      
 		_frameLayoutLoadingListMusic = (FrameLayout)rootView.findViewById(R.id.layout_progressbar_loading_listmusic);
  		_frameLayoutLoadingListMusic.setVisibility(View.GONE);
  		_frameLayoutNetworkError = (FrameLayout)rootView.findViewById(R.id.layout_network_error);
        _frameLayoutNetworkError.setVisibility(View.GONE);  
        _frameLayoutListEmpty = (FrameLayout)rootView.findViewById(R.id.layout_list_empty);
        _frameLayoutListEmpty.setVisibility(View.GONE);  
         
        _recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // setLayoutManager replaces this linear manager straight after, in onCreateView.
        _recyclerView.setLayoutManager(new LinearLayoutManager(_context));
       
    }
 
    private void initRecyclerViewAdapter() {
    	_recyclerViewAdapter = new AlbumAdapter(_context, _albumList, _recyclerView);
    	
    	_recyclerView.setAdapter(_recyclerViewAdapter);         
        // The listener is empty, so scrolling to the end loads nothing more; all albums come from
        // a single load.
        _recyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });     

    }
    /**
     * Both modes use a GridLayoutManager, list mode with one span, so updateLayoutManager can
     * switch modes by changing the span count on this same manager.
     */
    private void setLayoutManager() {
    	if (_isGrid) {
    		_gridLayoutManager = new GridLayoutManager(getActivity(), 2);

            
        } else {
        	_gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        }
    	
    	_recyclerView.setLayoutManager(_gridLayoutManager);
    }
    
    /**
     * The grid gets spacing from a dimension resource, the list gets vertical dividers. Callers
     * remove the previous decoration first; otherwise decorations would pile up on each switch.
     */
    private void setItemDecoration() {   
       	if (_isGrid) {
       		int spacingInPixels = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
       		_itemDecoration = new SpacesItemDecoration(spacingInPixels);

           
        } else {
        	_itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);

        }
       
       	_recyclerView.addItemDecoration(_itemDecoration);
    }
    


    /**
     * Switches mode without reloading, for example column 2 for grid. The old decoration is
     * removed, a fresh adapter is bound to the current _albumList, and the span count changes with
     * a layout pass requested. The new decoration is added last, so callers must set _isGrid
     * before calling.
     */
    private void updateLayoutManager(int column) {
    	 _recyclerView.removeItemDecoration(_itemDecoration);
    	 
         initRecyclerViewAdapter();
    	_gridLayoutManager.setSpanCount(column); 
        _gridLayoutManager.requestLayout();
        
        setItemDecoration();
    }
    
    /**
     * True makes the task build a new adapter and replace the decoration; false only notifies the
     * existing adapter, as after a sort change. It returns early when detached, because the task
     * reads the activity.
     */
    private void loadAlbum(boolean shouldRefreshDecoration) {
    	if (getActivity() == null) {
        	return;
		}
    	
    	// When the stored flag is false no load runs, and the empty layout appears only if nothing
    	// was loaded before, so a list already shown stays.
    	boolean readExternalPermission = new StorageUtil(_context).loadStoreReadExternalPermission();
		
		if (readExternalPermission) {
			try {
				new loadAlbums(shouldRefreshDecoration).execute("");
			} 
			catch (SecurityException ex) {
				new StorageUtil(_context).storeReadExternalPermission(false);
				
				if (_albumList.size() == 0) {
		        	showLayoutListEmpty(true);
		        }
			} 
		} 
		else {
			if (_albumList.size() == 0) {
	        	showLayoutListEmpty(true);
	        }			
		}

    
    }
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);  

		// Without this, the menu callbacks below are never called for this fragment.
		setHasOptionsMenu(true);
    }  

    @Override  
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	 super.onCreateOptionsMenu(menu, inflater);
    	 inflater.inflate(R.menu.album_sort_by, menu);
     }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean returnValue = true;
    	switch (item.getItemId()) {
        
    	// Each sort entry saves its order string and reloads with false, so the current adapter is
    	// notified instead of rebuilt.
    	case R.id.menu_sort_by_az:
        	new StorageUtil(getContext()).storeAlbumSortOrder("album_key");
        	loadAlbum(false);
            break;
            
    	case R.id.menu_sort_by_za:
        	new StorageUtil(getContext()).storeAlbumSortOrder("album_key DESC");
        	loadAlbum(false);
            break;
            
    	case R.id.menu_sort_by_year:
        	new StorageUtil(getContext()).storeAlbumSortOrder("minyear DESC");
        	loadAlbum(false);
            break;
            
    	case R.id.menu_sort_by_artist:
        	new StorageUtil(getContext()).storeAlbumSortOrder("artist");
        	loadAlbum(false);
            break;
            
    	case R.id.menu_sort_by_number_of_songs:
        	new StorageUtil(getContext()).storeAlbumSortOrder("numsongs DESC");
        	loadAlbum(false);
            break;
            
    	case R.id.menu_show_as_list:
        	// Saved first, so onCreate restores this mode the next time the fragment is created.
        	new StorageUtil(getContext()).storeAlbumsInGrid(false);
        	_isGrid = false;
        	updateLayoutManager(1);
            break;
            
    	case R.id.menu_show_as_grid:
        	new StorageUtil(getContext()).storeAlbumsInGrid(true);
        	_isGrid = true;
        	updateLayoutManager(2);
            break;
            
        default:
            returnValue = super.onOptionsItemSelected(item);
        }
    	
    	return returnValue;
    }
    

    private void showLayoutLoadingListMusic(boolean show) {
        if (show) {
            _frameLayoutLoadingListMusic.setVisibility(View.VISIBLE);
        }
        else {
            _frameLayoutLoadingListMusic.setVisibility(View.GONE);
        }
    }
     
    private void showLayoutNetworkError(boolean show) {
        if (show) {
            _frameLayoutNetworkError.setVisibility(View.VISIBLE);
        }
        else {
            _frameLayoutNetworkError.setVisibility(View.GONE);
        }
    }
    
    private void showLayoutListEmpty(boolean show) {
        if (show) {
            _frameLayoutListEmpty.setVisibility(View.VISIBLE);
        }
        else {
            _frameLayoutListEmpty.setVisibility(View.GONE);
        }
    }
    /**
     * Empties the list and hides all three state layouts, then does a full reload with a new
     * adapter and decoration. If the permission flag is off, loadAlbum shows the empty layout
     * because the list is now empty.
     */
    public void resetPage() {
	    _albumList.clear();
	    _recyclerView.removeAllViews();
	    showLayoutLoadingListMusic(false);
	    showLayoutNetworkError(false);
	    showLayoutListEmpty(false);
	
	    loadAlbum(true);
	}

    /**
     * The context is stored now because the new fragment has no host yet for getContext().
     */
    public static AlbumFragment newInstance(Context context) { 
        AlbumFragment fragment = new AlbumFragment(); 
       	fragment.setContext(context);
       	
        return fragment; 
    } 

    /**
     * The String parameter and result carry no data; doInBackground always returns "Executed", and
     * all output goes through fields.
     */
    private class loadAlbums extends AsyncTask<String, Void, String> {
    	boolean _shouldRefreshDecoration;
    	// Read off the UI thread and copied into _albumList on it, so the shown list never changes
    	// under the adapter.
    	ArrayList<Album> _loadedAlbums = null;
    	
    	public loadAlbums(boolean shouldRefreshDecoration) {
    		_shouldRefreshDecoration = shouldRefreshDecoration;
    	}
    	
    	@Override
        protected void onPreExecute() {
			
    	}

    	@Override
        protected String doInBackground(String... params) {
    		if (getActivity() != null) {
    			try {
    				// If this throws, _loadedAlbums stays null and onPostExecute leaves _albumList
    				// as it was.
    				_loadedAlbums = AlbumLoader.getAllAlbums(getActivity());
    			}
    			catch (SecurityException ex) {
    				// The permission was taken back: clearing the flag makes later calls go straight
    				// to the empty state.
    				new StorageUtil(_context).storeReadExternalPermission(false);
    			}
		
    			if (_shouldRefreshDecoration) {
    				// Built over _albumList while it still holds the old items; it shows the new
    				// ones after onPostExecute refills the list in place and installs this
    				// adapter.
    				_recyclerViewAdapter = new AlbumAdapter(_context, _albumList, _recyclerView);
            	    _recyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            		    @Override
            		    public void onLoadMore() {
            		    }
            	    });  
        		    
				}
		    }
    		
    		return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        	if (_loadedAlbums != null) {
        		// Refilled in place, so an adapter built earlier keeps showing this list.
        		_albumList.clear();
        		_albumList.addAll(_loadedAlbums);
        	}
        	// A refresh load installs the new adapter and replaces the decoration. It is guarded by
        	// getActivity() because setItemDecoration reads resources through the activity.
        	if (_shouldRefreshDecoration) {
        		_recyclerView.setAdapter(_recyclerViewAdapter); 
        		if (getActivity() != null) {
        			_recyclerView.removeItemDecoration(_itemDecoration);
        			setItemDecoration();
				}
				
        	} else {
        		// Sort path: with 12 albums loaded, the adapter is given 12 as its total and then
        		// redrawn from the reordered list.
        		_recyclerViewAdapter.setTotalAudio(_albumList.size());
        		_recyclerViewAdapter.notifyDataSetChanged();
        	}
        	
        	// Runs after either path, so a load that found nothing, or that failed while the list
        	// was empty, ends on the empty layout.
        	if (_albumList.size() == 0) {
        		showLayoutListEmpty(true);
			}

        }
    }
}
