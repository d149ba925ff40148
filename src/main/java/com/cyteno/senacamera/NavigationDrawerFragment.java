/*
 * Provides the side drawer whose buttons switch the app's mode through selectItem. selectItem
 * records the new position, marks the matching button, closes the drawer and reports both
 * positions to the host activity. onAttach requires the activity to implement
 * NavigationDrawerCallbacks. The activity must call setUp with its DrawerLayout before openDrawer
 * or setDrawerLock are used. onCreate selects the intro mode before any view exists, so that first
 * call only reaches the callback.
 */
package com.cyteno.senacamera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class NavigationDrawerFragment extends Fragment {
	private static final String	STATE_SELECTED_POSITION                      = "selected_navigation_drawer_position";
    private static final String	PREF_USER_LEARNED_DRAWER                     = "navigation_drawer_learned";

    private NavigationDrawerCallbacks callbacks;
    
    private LinearLayout		linearLayout;
    
    private Button				btDashboard;
    private Button				btStoredMedia;
    private Button				btGuide;
    private Button				btAbout;
    
    private DrawerLayout		drawerLayout;
    private View				fragmentContainerView;

    /**
     * Holds the last selected mode; selectItem passes it on as the previous position.
     */
    private int					currentSelectedPosition = 0;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The position is set first, so this first selectItem call reports MODE_INTRO as both the
        // new and the previous item. No buttons or drawer exist yet, so only the callback set in
        // onAttach takes effect.
        currentSelectedPosition = MainActivity.MODE_INTRO;
		selectItem(MainActivity.MODE_INTRO);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(false);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        
		btDashboard = (Button) linearLayout.findViewById(R.id.bt_drawer_dashboard);
		btDashboard.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	selectItem(MainActivity.MODE_DASHBOARD);
		    }
		});

		btStoredMedia = (Button) linearLayout.findViewById(R.id.bt_drawer_stored_media);
		btStoredMedia.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	selectItem(MainActivity.MODE_STORED_MEDIA);
		    }
		});

		btGuide = (Button) linearLayout.findViewById(R.id.bt_drawer_guide);
		btGuide.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// getButton has no case for MODE_CONNECT_CAMERA_1, so the Guide button is never
		    	// marked selected or disabled.
		    	selectItem(MainActivity.MODE_CONNECT_CAMERA_1);
		    }
		});

		btAbout = (Button) linearLayout.findViewById(R.id.bt_drawer_about);
		btAbout.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	selectItem(MainActivity.MODE_ABOUT);
		    }
		});

        return linearLayout;
    }
    
    public void openDrawer() {
        drawerLayout.openDrawer(fragmentContainerView);
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * Finds the drawer's container view in the activity by id, adds the edge shadow, enables the
     * action-bar home button and opens the drawer at once.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        openDrawer();
    }
    
    /**
     * Modes without a button here, such as intro or the guide mode, map to null, which selectItem
     * skips.
     */
    private Button getButton(int position) {
    	switch (position) {
    		case MainActivity.MODE_DASHBOARD:
    			return btDashboard;
    		case MainActivity.MODE_STORED_MEDIA:
    			return btStoredMedia;
    		case MainActivity.MODE_ABOUT: 
    			return btAbout;
    	}
    	
    	return null;
    }
    
    /**
     * true unlocks the drawer; false locks it closed so it cannot be swiped open.
     */
    public void setDrawerLock(boolean bOpen) {
    	drawerLayout.setDrawerLockMode(bOpen ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void selectItem(int position) {
		// Any exception from the steps below is discarded; steps completed before the failure stay
		// applied.
		try {
	    	if (position == MainActivity.MODE_DASHBOARD) {
				MainActivity activity = (MainActivity) getActivity();
	    		// The launched flag is set and saved only the first time the dashboard is chosen
	    		// while the flag is still false.
	    		if (!activity.appLaunched) {
	    			activity.appLaunched = true;
	    			activity.savePreferences();
	    		}
	    	}
			
	    	int prevPosition = currentSelectedPosition;
	    	currentSelectedPosition = position;

            // The previous button is cleared and re-enabled, then the new one is selected and
            // disabled, so the active mode's button cannot be tapped again. Moving from dashboard
            // to about re-enables Dashboard and disables About.
            Button bt = getButton(prevPosition);
            if (bt != null) {
            	bt.setSelected(false);
            	bt.setEnabled(true);
            }

            bt = getButton(currentSelectedPosition);
            if (bt != null) {
        		bt.setSelected(true);
        		bt.setEnabled(false);
        	}
            
	        // The drawer is only closed once setUp has run.
	        if (drawerLayout != null)
	            drawerLayout.closeDrawer(fragmentContainerView);
	        
            // The callback is skipped while detached, because onDetach clears it.
            if (callbacks != null)
    	        callbacks.onNavigationDrawerItemSelected(position, prevPosition);
       	}
        catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface fails here with a clearer
            // message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action bar is hidden while the drawer is open; nothing in this class shows it again.
        if (drawerLayout != null && isDrawerOpen())
            showGlobalContextActionBar();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.hide();
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, int previousItem);
    }
}
