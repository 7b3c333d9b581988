package com.dralalia.scb.score;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.SCBBaseListActivity;
import com.dralalia.scb.adapters.ScoreArrayAdapter;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.request.IRequestService;
import com.dralalia.scb.request.IRequestServiceCallback;
import com.dralalia.scb.request.SCBRequestService;
import com.dralalia.scb.sport.SportType;
import com.dralalia.scb.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import roboguice.inject.InjectView;

public class ScoresActivity extends SCBBaseListActivity implements ActionBar.OnNavigationListener {

	static final String LOG_TAG = "ScoresActivity";
	
	@Inject
	ScoresManager scoresManager;

	@Inject
	SCBPreferenceManager preferenceManager;

	// Main view of current screen.
	@InjectView (R.id.RootView) 
	RelativeLayout rootView;
	
	private boolean isBound;
	
	// Adapter for score data to be shown within listview.
	private ScoreArrayAdapter scoreAdapter;
	
	Messenger boundService = null;
	Messenger messenger = null;
	Handler mHandler = new Handler();
	private SportType nowShowing = null;
	
	IRequestService scoresService = null;
	
	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection scoresConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			scoresService= IRequestService.Stub.asInterface(service);
			try {
				// Register callback for RequestService Feeds.
				scoresService.registerCallback(scoresServiceCallback);
			} catch (RemoteException e) { /* Connection is likely already dead. */ }
		}
	
		public void onServiceDisconnected(ComponentName className) {
			scoresService = null;
		}
    };
    
    /**
	 * Callback to trigger UI updates (main Thread). Binder callback from service thread.
	 */
	private IRequestServiceCallback scoresServiceCallback = new IRequestServiceCallback.Stub() {
		
		// Runs on a binder thread; the Messenger passes the bundle to IncomingHandler on the main
		// thread. messenger is assigned in onStart.
		public void processUpdate(Bundle bundle) throws RemoteException {
			// Scores fetched and saved! Notify the handler (39 = score update).
			messenger.send(Message.obtain(null, Utility.Data.UPDATE_SCORES, bundle));
		}
		
		public void beginUpdate() throws RemoteException {
			// An update has started; show the progress indicator.
			mHandler.post(new Runnable() {
				public void run() {
					setSupportProgressBarIndeterminateVisibility(true);
				}
			});
		}
		
	};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.scores_layout);
        setSupportProgressBarIndeterminateVisibility(true);

    }
	
	@Override
	public void onStart() {
		super.onStart();
		// The handler holds only a weak reference, so queued messages do not keep a finished
		// activity alive.
		messenger = new Messenger(new IncomingHandler(this));
		initActionBar();
    	doBindService();
		try {
			// Sends itself the score-update code, so the list is merged and shown from stored data
			// before the service reports.
			messenger.send(Message.obtain(null, Utility.Data.UPDATE_SCORES));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Holds the enum name written in onPause; valueOf throws on any other text.
		if (preferenceManager.getStringPreference("Scores").length() > 0) {
			nowShowing = SportType.valueOf(preferenceManager.getStringPreference("Scores"));
		} else {
			// getMonth is zero-based: 9–11 (October–December) picks NFL, 6–8 picks MLB, 0–5 picks
			// NHL.
			@SuppressWarnings("deprecation")
			int currentMonth = new Date().getMonth();
			nowShowing = (currentMonth > 8) ? SportType.NFL : (currentMonth > 5) ? SportType.MLB : SportType.NHL;
		}
		// Relies on navigation item positions matching getSportType values.
		getSupportActionBar().setSelectedNavigationItem(nowShowing.getSportType());
		SwitchSport(nowShowing);
    }
	
	@Override
    protected void onPause() {
    	// Persist which sport we're watching so we can reopen where we left off.
    	preferenceManager.writeStringPreference("Scores", String.valueOf(nowShowing));
    	super.onPause();
    }
    
	@Override
    public void onStop() {
    	super.onStop();
    }

	@Override
    protected void onDestroy() {
		// Force a disconnect from the service.
		doUnbindService();
		// These can help speed the gc along.
		if (getParent() != null) {getParent().finish();}
		unbindDrawables(rootView);
    	System.gc();
    	super.onDestroy();
    }
	
	private void initActionBar() {
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(getBaseContext(), R.array.sport_type, R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
	}
	
	/**
	 * Unlisted types fall back to NFL. The adapter receives a copy of the current scores.
	 */
	public void SwitchSport(SportType sportType) {
		Log.w(LOG_TAG, String.format("Switching Sport : %s", sportType.name()));
		ArrayList<Score> sportContent;
		switch (sportType) {
			case MLB:
				sportContent = scoresManager.getScoresForType(SportType.MLB).getCurrentScores();
				break;
			case NHL:
				sportContent = scoresManager.getScoresForType(SportType.NHL).getCurrentScores();
				break;
			case NFL:
				sportContent = scoresManager.getScoresForType(SportType.NFL).getCurrentScores();
				break;
			default:
				sportContent = scoresManager.getScoresForType(SportType.NFL).getCurrentScores();
				break;
		}
		nowShowing = sportType;
		scoreAdapter = new ScoreArrayAdapter(getBaseContext(), R.layout.score_scorerow, sportContent);
		getListView().setFastScrollEnabled(true);
		setListAdapter(scoreAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// This is called when the Home (Up) button is pressed in the action bar.
			    // Use NavUtils in the Support Package to ensure proper handling of Up.
			    NavUtils.navigateUpFromSameTask(this);
			    handled = true;
			    break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
     * Handler of incoming messages from service.
     */
    private static class IncomingHandler extends Handler {
    	
    	// Reference to the activity that receives the messages.
    	WeakReference<ScoresActivity> mParentActivity;
    	
    	public IncomingHandler(final ScoresActivity activity) {
    		// With a null activity the reference stays null and every message is ignored.
    		if (activity != null) {
    			mParentActivity = new WeakReference<ScoresActivity>(activity);
    		}
    	}
    	
        @Override
        public void handleMessage(Message msg) {
        	if (mParentActivity != null) {
	        	final ScoresActivity theActivity = mParentActivity.get();
				if (theActivity != null) {
					switch (msg.what) {
						// New scores are in. Merge them and refresh the list.
						case Utility.Data.UPDATE_SCORES:
							theActivity.updateAdapter();
							break;	
						// The interface is closing. Disconnect from the RequestService.
						case Utility.Data.SERVICE_UNBIND:
							theActivity.doUnbindService();
							break;
						default:
				            super.handleMessage(msg);
				            break;
						}
					super.handleMessage(msg);
				}
        	}
        }
    }
    
    private void updateAdapter() {
    	// Merge things together.
		scoresManager.merge();
		// The adapter holds a copy of the scores, so a filled one is rebuilt through SwitchSport to
		// show the merged ones.
		if (scoreAdapter == null || scoreAdapter.isEmpty()) {
			scoreAdapter = new ScoreArrayAdapter(getApplicationContext(), R.layout.score_scorerow, scoresManager.getScoresForType(nowShowing).getCurrentScores());
	        getListView().setFastScrollEnabled(true);
	        setListAdapter(scoreAdapter);
		} else {
			SwitchSport(nowShowing);
		}
		setSupportProgressBarIndeterminateVisibility(false);
    }
    
    /**
     * Initialize the connection with RequestService and bind to it.
     */
    void doBindService() {
        // Establish a connection with the service.
        Intent feedIntent = new Intent(IRequestService.class.getName()).setClass(this, SCBRequestService.class);
        // startService as well as bindService, so the service keeps running after this activity
        // unbinds.
        isBound = getApplicationContext().bindService(feedIntent, scoresConnection, Context.BIND_AUTO_CREATE);
        getApplicationContext().startService(feedIntent);
    }

    /**
     * Disconnect from RequestService.
     */
    void doUnbindService() {
        // If we have received the service, and hence registered with it, then now is the time to unregister.
        if (scoresService != null) {
            try {
                // The callback is unregistered before unbinding, while the service is still
                // reachable.
                scoresService.unregisterCallback(scoresServiceCallback);
            } catch (RemoteException e) {
                // There is no reason to be handling this exception.
            	// The service is already presumably gone at this point.
            }
        }
        // Detach our existing connection.
        getApplicationContext().unbindService(scoresConnection);
    }
    
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// A position matching no sport keeps the current one.
		SportType targetSportType = nowShowing;
		if (itemPosition == SportType.NFL.getSportType()) {
			targetSportType = SportType.NFL;
		} else if (itemPosition == SportType.NHL.getSportType()) {
			targetSportType = SportType.NHL;
		} else if (itemPosition == SportType.MLB.getSportType()) {
			targetSportType = SportType.MLB;
		}
		SwitchSport(targetSportType);
		return true;
	}

}
