/*
 * Shows the post feed chosen in the action-bar drop-down and keeps it current as updates arrive.
 * It binds to SCBRequestService and registers a callback, whose updates are posted to the main
 * handler as UpdatePosts runs; these merge new posts, replies and likes while keeping the same row
 * in view. It observes the active feed manager, and a String[] of feed names rebuilds the
 * drop-down through UpdateNavigationItems. feedPosition, nonreadPosts and nowShowingFeedTitle are
 * shared by the lifecycle methods and both runnables, and are saved in onPause and read back in
 * onResume. Other components send message codes through messenger to IncomingHandler, which opens
 * screens, adds or removes posts, or unbinds the service.
 */
package com.dralalia.scb;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crittercism.app.Crittercism;
import com.google.inject.Inject;
import com.dralalia.scb.adapters.PostArrayAdapter;
import com.dralalia.scb.core.MainTabButton;
import com.dralalia.scb.core.ProfilePopupWindow;
import com.dralalia.scb.more.MoreOptionsActivity;
import com.dralalia.scb.news.NewsActivity;
import com.dralalia.scb.post.ComposePostActivity;
import com.dralalia.scb.post.Post;
import com.dralalia.scb.post.PostActivity;
import com.dralalia.scb.post.PostManager;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.request.IRequestService;
import com.dralalia.scb.request.IRequestServiceCallback;
import com.dralalia.scb.request.SCBRequestService;
import com.dralalia.scb.score.ScoresActivity;
import com.dralalia.scb.user.User;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.utils.Utility;
import com.dralalia.scb.widgets.EmailConfirmNotification;
import com.dralalia.scb.widgets.HomeActionBar;
import com.dralalia.scb.widgets.InlineNotification;
import com.ralmenix.android.utils.DiagnosticSupport;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import roboguice.inject.InjectView;

/**
 * Acts as the drop-down's navigation listener and as an Observer of the active feed manager,
 * registered in onCreate and removed in onDestroy.
 */
public class Feed_MainActivity extends SCBBaseListActivity implements ActionBar.OnNavigationListener, Observer {
    /**
     * Feed names in drop-down order; onNavigationItemSelected indexes into it, so it is always
     * replaced together with navigationList.
     */
    String[] navigationItems;
    ArrayAdapter<CharSequence> navigationList;
    @InjectView(R.id.main_root)
    RelativeLayout mainRoot;
    @InjectView(R.id.notification)
    InlineNotification notificationView;
    @Inject
    SCBPreferenceManager preferenceManager;
    @Inject
    UserManager userManager;
    @Inject
    PostManager postManager;
    private PostArrayAdapter postAdapter;
    Messenger boundFeedService = null;
    Messenger boundReplyService = null;
    /**
     * Holds the result of the last bindService call; doUnbindService unbinds only while it is true
     * and then clears it.
     */
    private boolean isBound;
    /**
     * Position bookkeeping: feedPosition is the first visible row saved across pauses, less
     * nonreadPosts. nonreadPosts counts merged posts the user has not scrolled past yet. Both are
     * persisted under "FeedPosition" and "NonreadPosts".
     */
    MainTabButton mCurCheckPosition = MainTabButton.NONE;
    private int feedPosition = 0;
    private int nonreadPosts = 0;
    /**
     * False only until the first onResume, which starts on Everyone at row 0 instead of reading
     * saved preferences.
     */
    private boolean createComplete = false;
    /**
     * True between onResume and onPause; UpdatePosts shows its new-post toast only while it is
     * true.
     */
    private boolean activityVisible = false;
    /**
     * Created while the activity is built on the main thread, so runnables posted from service
     * callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler();
    public static final String ITEM_TITLE = "title";
    public static final String ITEM_CAPTION = "caption";
    private final String LOG_TAG = "Feed_MainActivity";
    HomeActionBar footerBar = null;
    /**
     * Feed on screen, used to look up its id, background, post count and drop-down position;
     * Everyone is the fallback.
     */
    private String nowShowingFeedTitle = null;
    private Messenger messenger = new Messenger(new IncomingHandler());
    ListView feedListView;
    /**
     * Set only while the service is connected; doUnbindService unregisters the callback only when
     * it is non-null.
     */
    IRequestService postService = null;
    private ServiceConnection feedConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The callback is registered as soon as the binder arrives, so updates start flowing
            // without any further call.
            Feed_MainActivity.this.postService = IRequestService.Stub.asInterface(service);
            try {
                Feed_MainActivity.this.postService.registerCallback(Feed_MainActivity.this.postServiceCallback);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Runs when the service goes away unexpectedly; clearing the field keeps
            // doUnbindService from calling the lost binder.
            Feed_MainActivity.this.postService = null;
        }
    };
    /**
     * Service-side callback; binder calls may arrive off the main thread, so each method only
     * posts work to mHandler.
     */
    private IRequestServiceCallback postServiceCallback = new IRequestServiceCallback.Stub() {
        @Override
        public void processUpdate(Bundle bundle) throws RemoteException {
            // A delay of 0 still queues UpdatePosts on the main looper, so the merge and the list
            // changes run on the UI thread.
            Feed_MainActivity.this.mHandler.postDelayed(new UpdatePosts(), 0L);
            if (userManager.getNotifyUserOfVerification()) {
                // The flag is cleared before posting, so the thanks toast shows once and not on
                // every later update.
                userManager.setNotifyUserOfVerification(false);
                Feed_MainActivity.this.mHandler.postDelayed(new NotifyUserCanBuzz(), 0L);
            }
            // This position is only logged.
            int navPosition = postManager.getActiveFeedManager().getPositionForFeedName(nowShowingFeedTitle);
            Log.i("Navigation Position", String.format("%s: [%s]", "IRequestServiceCallback - Only", String.valueOf(navPosition)));
        }

        @Override
        public void beginUpdate() throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Feed_MainActivity.this.setSupportProgressBarIndeterminateVisibility(true);
                }
            });
        }
    };
    private AdapterView.OnItemClickListener postClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows with no tag are ignored; otherwise the tag is the post id as a String, passed
            // to PostActivity inside the nested "bundle" extra.
            if (view.getTag() != null) {
                String postId = (String) view.getTag();
                Intent postIntent = new Intent(Feed_MainActivity.this, PostActivity.class);
                Bundle b = new Bundle();
                b.putString("postId", postId);
                postIntent.putExtra("bundle", b);
                Feed_MainActivity.this.startActivity(postIntent);
            }
        }
    };
    private View.OnClickListener postedImageClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object objtag = view.getTag();
            try {
                if (objtag != null) {
                    // The tag holds the image URL as a String.
                    String url = (String) view.getTag();
                    Intent viewImageIntent = null;
                    if (DiagnosticSupport.ANDROID_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
                        viewImageIntent = new Intent(Intent.ACTION_VIEW);
                        viewImageIntent.setDataAndType(Uri.parse(url), "image/*");
                    } else {
                        viewImageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    if (viewImageIntent != null) {
                        Feed_MainActivity.this.startActivityForResult(viewImageIntent, Utility.Data.VIEW_IMAGE);
                    }
                }
            } catch (Exception ex) {
                // A failure here, such as no activity for the intent or a tag that is not a
                // String, is reported, and the tap does nothing.
                Crittercism.logHandledException(ex);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress feature is requested before setContentView, and Initialize then needs the
        // inflated layout to find the footer bar.
        super.onCreate(savedInstanceState);
        // Indeterminate progress indicator in the action bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main_activity);
        // Built before Initialize, which hands this instance to the footer bar and SCBContainer.
        this.messenger = new Messenger(new IncomingHandler());
        setSupportProgressBarIndeterminateVisibility(true);
        Initialize();
        // Registered after the action bar is set up, so an update can rebuild the drop-down;
        // onDestroy removes it.
        this.postManager.getActiveFeedManager().addObserver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds and starts the service on each start; onCreate has already bound once through
        // setGlobalInstances.
        doBindService();
        this.feedListView = getListView();
        this.feedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a scroll, counts the merged
                // posts as seen, so later position math stops adding them.
                Feed_MainActivity.this.nonreadPosts = 0;
            }
        });
        // Closes any activity this one started with that request code.
        finishActivity(Utility.Data.MAIN_ACTIVITY_STARTED_SUCCESS);
    }

    @Override
    protected void onResume() {
        // With GCM on and a user signed in, reports entering the app; onPause sends the matching
        // exit with the registration id.
        if (this.preferenceManager.isGCMEnabled() && this.userManager.getActiveUser() != null) {
            this.userManager.new Request().new EnteredApp().execute(this.userManager.getActiveUserId());
        }
        if (this.createComplete) {
            // Keeps the current title when no feed name is stored.
            if (this.preferenceManager.getStringPreference("Feed") != null) {
                this.nowShowingFeedTitle = this.preferenceManager.getStringPreference("Feed");
            }
            this.feedPosition = this.preferenceManager.getIntPreference("FeedPosition");
            this.nonreadPosts = this.preferenceManager.getIntPreference("NonreadPosts");
        } else {
            // First resume after creation: the stored row and feed are overwritten, so a new
            // instance always opens Everyone at the top.
            this.feedPosition = 0;
            this.preferenceManager.writeIntPreference("FeedPosition", this.feedPosition);
            this.nowShowingFeedTitle = "Everyone";
            this.preferenceManager.writeStringPreference("Feed", this.nowShowingFeedTitle);
            this.createComplete = true;
        }
        // switchFeed may fall back to Everyone when the saved feed has no post list.
        switchFeed(this.nowShowingFeedTitle);
        // The saved row leaves out the unread count, and merged posts go above it, so it has moved
        // down by that count. For example, row 10 with 3 unread is restored as row 13.
        getListView().setSelectionFromTop(this.feedPosition + this.nonreadPosts, 0);
        this.activityVisible = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (this.preferenceManager.isGCMEnabled() && this.userManager.getActiveUser() != null) {
            // Sent before the position is saved.
            this.userManager.new Request().new ExitedApp().execute(this.userManager.getActiveUserId(), this.preferenceManager.SCBGCMRegistrationId());
        }
        // Saved here so onResume can restore the same feed and row after the activity comes back.
        // The list was already moved down by the unread posts merged so far, and onResume adds
        // them back.
        this.feedPosition = this.feedListView.getFirstVisiblePosition() - this.nonreadPosts;
        this.preferenceManager.writeIntPreference("FeedPosition", this.feedPosition);
        this.preferenceManager.writeIntPreference("NonreadPosts", this.nonreadPosts);
        this.preferenceManager.writeStringPreference("Feed", this.nowShowingFeedTitle);
        this.activityVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        doUnbindService();
        // Gives any caller that started this activity for a result the success code.
        setResult(Utility.Data.MAIN_ACTIVITY_STARTED_SUCCESS);
        // Only the row is reset; NonreadPosts and Feed keep the values onPause wrote.
        this.preferenceManager.writeIntPreference("FeedPosition", 0);
        this.postManager.getActiveFeedManager().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // Goes to the parent activity declared for this one in the same task.
            NavUtils.navigateUpFromSameTask(this);
            result = true;
        } else if (item.getItemId() == R.id.menu_post) {
            // Only a user with a verified email can compose. Otherwise the confirm notice is
            // shown, and never stacked while one is already showing.
            // With no one signed in, as while logout closes this screen, nothing happens.
            User activeUser = userManager.getActiveUser();
            // isEmailAddressVerified is checked only after the null test, so no call is made on a
            // missing user.
            if (activeUser != null && activeUser.isEmailAddressVerified()) {
                createPost();
            } else if (activeUser != null && !this.notificationView.isShowing()) {
                this.notificationView.showNotification(new EmailConfirmNotification(this, R.layout.confirm_email));
            }
            result = true;
        } else {
            // Other menu items fall through to the base class.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finds the footer bar before initActionBar, so that method's null check finds it already set.
     */
    private void Initialize() {
        this.footerBar = (HomeActionBar) findViewById(R.id.footeractionbar);
        this.footerBar.setMessenger(this.messenger);
        setGlobalInstances();
        initActionBar();
    }

    private void setGlobalInstances() {
        // Publishes this activity and its messenger through SCBContainer so other classes can
        // reach them.
        SCBContainer.setGlobalActivity(this);
        SCBContainer.setGlobalMessenger(this.messenger);
        doBindService();
    }

    private void initActionBar() {
        this.navigationItems = new String[this.postManager.getActiveFeedManager().getFeedNames().length];
        this.navigationItems = this.postManager.getActiveFeedManager().getFeedNames();
        // Drop-down adapter over the feed names; picking an entry calls onNavigationItemSelected
        // with its index.
        this.navigationList = new ArrayAdapter<>(getBaseContext(), R.layout.sherlock_spinner_item, this.navigationItems);
        this.navigationList.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");
        // List navigation replaces the empty title with the feed drop-down.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(this.navigationList, this);
        // Normally already set by Initialize; this lookup runs only if it was not.
        if (this.footerBar == null) {
            this.footerBar = (HomeActionBar) findViewById(R.id.footeractionbar);
            this.footerBar.setMessenger(this.messenger);
        }
    }

    /**
     * Makes feedTitle the active feed and replaces the list adapter. If the manager has no list
     * for that name, it retries once with Everyone; for Everyone a null list is passed through, so
     * the recursion stops. feedTitle must be non-null, since equals is called on it.
     */
    public void switchFeed(String feedTitle) {
        this.postManager.setActiveFeed(feedTitle);
        Log.w(LOG_TAG, String.format("Switching Feed : %s", feedTitle));
        ArrayList<Post> feedContent = this.postManager.getPostsForFeedName(feedTitle);
        if (feedContent == null && !feedTitle.equals("Everyone")) {
            switchFeed("Everyone");
            return;
        }
        // Set only after the fallback is decided, so styleActionBar colours the feed actually
        // shown.
        this.nowShowingFeedTitle = feedTitle;
        styleActionBar();
        // A new adapter is built on every switch, which resets the scroll position; callers
        // restore it with setSelectionFromTop.
        this.postAdapter = new PostArrayAdapter(getBaseContext(), R.layout.feed_postrow, R.layout.feed_postrow, feedContent, this.postedImageClickHandler, false);
        getListView().setFastScrollEnabled(true);
        getListView().setOnItemLongClickListener(null);
        getListView().setOnItemClickListener(this.postClickListener);
        setListAdapter(this.postAdapter);
        // Re-registers the context menu on the list each time the adapter changes.
        registerForContextMenu(getListView());
    }

    private void styleActionBar() {
        ActionBar bar = getSupportActionBar();
        // Each feed has its own action-bar background.
        bar.setBackgroundDrawable(this.postManager.getFeedBackgroundForFeedName(this.nowShowingFeedTitle));
    }

    private void createPost() {
        Bundle b = new Bundle();
        // The shown feed's id travels in the nested bundle, so the new post is composed for the
        // feed on screen.
        b.putString("FeedId", this.postManager.getFeedIdForFeedName(this.nowShowingFeedTitle));
        Intent postIntent = new Intent(this, ComposePostActivity.class);
        postIntent.putExtra("bundle", b);
        startActivity(postIntent);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        Log.i("Navigation Position", String.format("%s: [%s]", "onNavigationItemSelected", String.valueOf(itemPosition)));
        // Choosing the feed already shown does nothing; either way the event counts as handled.
        if (this.navigationItems[itemPosition].compareTo(this.nowShowingFeedTitle) != 0) {
            switchFeed(this.navigationItems[itemPosition]);
            return true;
        }
        return true;
    }

    private void doBindService() {
        // The action is the service interface name, and setClass makes the intent explicit to
        // SCBRequestService.
        Intent feedIntent = new Intent(IRequestService.class.getName()).setClass(this, SCBRequestService.class);
        // BIND_AUTO_CREATE creates the service if needed, and isBound records whether binding
        // succeeded.
        this.isBound = getApplicationContext().bindService(feedIntent, this.feedConnection, Context.BIND_AUTO_CREATE);
        // Also starting the service keeps it running after this activity unbinds.
        getApplicationContext().startService(feedIntent);
    }

    void doUnbindService() {
        if (this.postService != null) {
            try {
                // The callback is removed while the binder is still connected, before the unbind.
                this.postService.unregisterCallback(this.postServiceCallback);
            } catch (RemoteException e) {
            }
        }
        // Android refuses a second unbind, e.g. at destroy after message 911 unbound already.
        if (this.isBound) {
            getApplicationContext().unbindService(this.feedConnection);
        }
        this.isBound = false;
    }

    /**
     * If no adapter exists yet, builds one for the current feed by its id, with the same list
     * wiring as switchFeed, and returns. Otherwise it only tells the existing adapter its data
     * changed.
     */
    private void notifyAdapterUpdateOccurred() {
        if (this.postAdapter == null) {
            this.postAdapter = new PostArrayAdapter(getBaseContext(), R.layout.feed_postrow, R.layout.feed_postrow, this.postManager.getPostsForFeedId(this.postManager.getFeedIdForFeedName(this.nowShowingFeedTitle)), this.postedImageClickHandler, false);
            getListView().setFastScrollEnabled(true);
            getListView().setOnItemLongClickListener(null);
            getListView().setOnItemClickListener(this.postClickListener);
            setListAdapter(this.postAdapter);
            registerForContextMenu(getListView());
            return;
        }
        this.postAdapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a String[] payload, taken as the new feed names, is handled; other types are
        // ignored, and data must be non-null. The work is posted to mHandler so it runs on the UI
        // thread.
        if (data.getClass().equals(String[].class)) {
            this.mHandler.post(new UpdateNavigationItems((String[]) data));
        }
    }

    /**
     * Toast shown once, after the service reports that the user's email was verified.
     */
    private class NotifyUserCanBuzz implements Runnable {
        private NotifyUserCanBuzz() {
        }

        @Override
        public void run() {
            Toast.makeText(Feed_MainActivity.this, "Thanks for verifying your email. Buzz away", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the drop-down from a new list of feed names while keeping the feed and row on
     * screen.
     */
    public class UpdateNavigationItems implements Runnable {
        String[] pendingList;

        public UpdateNavigationItems(String[] data) {
            this.pendingList = data;
        }

        @Override
        public void run() {
            // Position of the shown feed in the manager's current list; a negative value means
            // that feed is no longer listed.
            int navPosition = Feed_MainActivity.this.postManager.getActiveFeedManager().getPositionForFeedName(Feed_MainActivity.this.nowShowingFeedTitle);
            Log.i("Navigation Position", String.format("%s: [%s]", "UpdateNavigationItems - Pre", String.valueOf(navPosition)));
            // The unread posts are left out here too, as the restore below adds them back.
            Feed_MainActivity.this.feedPosition = Feed_MainActivity.this.feedListView.getFirstVisiblePosition() - Feed_MainActivity.this.nonreadPosts;
            Feed_MainActivity.this.navigationItems = this.pendingList;
            Feed_MainActivity.this.navigationList = new ArrayAdapter<>(Feed_MainActivity.this.getBaseContext(), R.layout.sherlock_spinner_item, Feed_MainActivity.this.navigationItems);
            Feed_MainActivity.this.navigationList.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            // When the shown feed is gone, falls back to Everyone at row 0 and selects drop-down
            // entry 0.
            if (navPosition < 0) {
                Feed_MainActivity.this.nowShowingFeedTitle = "Everyone";
                Feed_MainActivity.this.feedPosition = 0;
                navPosition = 0;
            }
            // The new adapter is attached before selecting, so navPosition indexes the new list.
            Feed_MainActivity.this.getSupportActionBar().setListNavigationCallbacks(Feed_MainActivity.this.navigationList, Feed_MainActivity.this);
            Feed_MainActivity.this.getSupportActionBar().setSelectedNavigationItem(navPosition);
            // switchFeed replaces the list adapter, which loses the scroll position, so the next
            // lines put it back.
            Feed_MainActivity.this.switchFeed(Feed_MainActivity.this.nowShowingFeedTitle);
            int navPositionAfter = Feed_MainActivity.this.postManager.getActiveFeedManager().getPositionForFeedName(Feed_MainActivity.this.nowShowingFeedTitle);
            Log.i("Navigation Position", String.format("%s: [%s]", "UpdateNavigationItems - Post", String.valueOf(navPositionAfter)));
            // Adds back the unread count taken off above; for example, first visible row 12 with 2
            // unread gives feedPosition 10 and restores row 12.
            Feed_MainActivity.this.getListView().setSelectionFromTop(Feed_MainActivity.this.feedPosition + Feed_MainActivity.this.nonreadPosts, 0);
        }
    }

    /**
     * Created on the main thread, so every message sent to messenger is handled on the UI thread.
     */
    private class IncomingHandler extends Handler {
        private IncomingHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Adds the post to the shown feed under the active user's id, then refreshes. The
                // refresh also runs when the bundle holds no Post, but not when obj is null or not
                // exactly a Bundle.
                case Utility.Data.NEW_POST:
                    if (msg.obj != null && msg.obj.getClass() == Bundle.class) {
                        Bundle b = (Bundle) msg.obj;
                        Post newPost = (Post) b.getSerializable("Post");
                        if (newPost != null) {
                            Feed_MainActivity.this.postManager.addPost(Feed_MainActivity.this.postManager.getFeedIdForFeedName(Feed_MainActivity.this.nowShowingFeedTitle), newPost, Feed_MainActivity.this.userManager.getActiveUserId());
                        }
                        Feed_MainActivity.this.notifyAdapterUpdateOccurred();
                        break;
                    }
                    break;
                // Forwards the same bundle to the profile messenger; a failure is printed, not
                // rethrown.
                case Utility.Data.PROFILE_SWITCH:
                    if (msg.obj != null) {
                        Bundle myBundle = (Bundle) msg.obj;
                        try {
                            SCBContainer.getProfileMessenger().send(Message.obtain(null, Utility.Data.PROFILE_SWITCH, myBundle));
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                    }
                    break;
                case Utility.Data.VIEW_SCORES:
                    Feed_MainActivity.this.startActivity(new Intent(Feed_MainActivity.this, ScoresActivity.class));
                    break;
                case Utility.Data.VIEW_MORE:
                    Feed_MainActivity.this.startActivity(new Intent(Feed_MainActivity.this, MoreOptionsActivity.class));
                    break;
                case Utility.Data.PROFILE_LOADED:
                    // Only a User instance of exactly that class opens the popup over mainRoot.
                    if (msg.obj != null && msg.obj.getClass() == User.class) {
                        ProfilePopupWindow pw = new ProfilePopupWindow(Feed_MainActivity.this, (User) msg.obj);
                        pw.show(Feed_MainActivity.this.mainRoot);
                        break;
                    }
                    break;
                case Utility.Data.DELETE_POST:
                    if (msg.obj != null) {
                        Post postToDelete = (Post) msg.obj;
                        // Removal is queued on mHandler, so it runs after this message has been
                        // handled.
                        Feed_MainActivity.this.mHandler.postDelayed(Feed_MainActivity.this.postManager.new RemovePostFromCollections(postToDelete), 0L);
                        break;
                    }
                    break;
                case Utility.Data.VIEW_NEWS:
                    Feed_MainActivity.this.startActivity(new Intent(Feed_MainActivity.this, NewsActivity.class));
                    break;
                case Utility.Data.SERVICE_UNBIND:
                    // Unbinds now and clears isBound, so the unbind in onDestroy is skipped.
                    Feed_MainActivity.this.doUnbindService();
                    break;
            }
            // Each code, handled or not, is then passed to the base Handler.
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on the main thread through mHandler: merges fetched posts, reply counts and like counts
     * into the post manager, then updates the list.
     */
    private class UpdatePosts implements Runnable {
        private UpdatePosts() {
        }

        @Override
        public void run() {
            try {
                // Posted, not called, so the spinner change is queued behind this runnable.
                Feed_MainActivity.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Feed_MainActivity.this.setSupportProgressBarIndeterminateVisibility(true);
                    }
                });
                int navPosition = Feed_MainActivity.this.postManager.getActiveFeedManager().getPositionForFeedName(Feed_MainActivity.this.nowShowingFeedTitle);
                Log.i("Navigation Position", String.format("%s: [%s]", "UpdatePosts - Pre", String.valueOf(navPosition)));
                // Saves the first visible row and its pixel offset before the merge, so the same
                // post can be put back in view.
                Feed_MainActivity.this.feedPosition = Feed_MainActivity.this.feedListView.getFirstVisiblePosition();
                View v = Feed_MainActivity.this.feedListView.getChildAt(0);
                int top = v == null ? 0 : v.getTop();
                // The difference between this count and the one after the merge is the number of
                // new posts in the shown feed.
                int prePostCount = Feed_MainActivity.this.postManager.getPostCount(Feed_MainActivity.this.nowShowingFeedTitle);
                Feed_MainActivity.this.postManager.merge();
                Feed_MainActivity.this.postManager.mergeReplyCount();
                Feed_MainActivity.this.postManager.mergeLikeCount();
                int postPostCount = Feed_MainActivity.this.postManager.getPostCount(Feed_MainActivity.this.nowShowingFeedTitle);
                Feed_MainActivity.this.notifyAdapterUpdateOccurred();
                // With no posts before the merge the unread count stays as it was. For example, 2
                // unread, 40 posts before and 43 after gives 5 unread; users with real-time
                // updates always get 0.
                if (prePostCount > 0) {
                    Feed_MainActivity.this.nonreadPosts = Feed_MainActivity.this.userManager.getActiveUser().wantsRealTimeUpdates() ? 0 : Feed_MainActivity.this.nonreadPosts + (postPostCount - prePostCount);
                    Feed_MainActivity.this.preferenceManager.writeIntPreference("NonreadPosts", Feed_MainActivity.this.nonreadPosts);
                }
                // Only without real-time updates is the list shifted to stay on the same post;
                // with them, new posts push the view down.
                if (!Feed_MainActivity.this.userManager.getActiveUser().wantsRealTimeUpdates()) {
                    // The toast appears only when posts were added to a feed that already had
                    // some, and only while the activity is visible.
                    if (postPostCount - prePostCount > 0 && prePostCount > 0) {
                        View layout = Feed_MainActivity.this.getLayoutInflater().inflate(R.layout.feed_list_header, null);
                        TextView text = (TextView) layout.findViewById(R.id.post_notification);
                        // The count shown is the running unread total, not just this merge; 1
                        // gives "1 new post", others get an "s".
                        text.setText(String.format("%s new post%s", String.valueOf(Feed_MainActivity.this.nonreadPosts), Feed_MainActivity.this.nonreadPosts == 1 ? "" : "s"));
                        if (Feed_MainActivity.this.activityVisible) {
                            Toast toast = new Toast(Feed_MainActivity.this);
                            // Top centre, 32 pixels down, so it overlays the top of the feed.
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 32);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                    // Row 7 with 3 new posts becomes row 10 at the same pixel offset, since the
                    // new posts go above it.
                    Feed_MainActivity.this.feedListView.setSelectionFromTop((postPostCount - prePostCount) + Feed_MainActivity.this.feedPosition, top);
                }
                int navPositionAfter = Feed_MainActivity.this.postManager.getActiveFeedManager().getPositionForFeedName(Feed_MainActivity.this.nowShowingFeedTitle);
                Log.i("Navigation Position", String.format("%s: [%s]", "UpdatePosts - Post", String.valueOf(navPositionAfter)));
                // Hides the spinner once the merge has finished.
                Feed_MainActivity.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Feed_MainActivity.this.setSupportProgressBarIndeterminateVisibility(false);
                    }
                });
            } catch (Exception ex) {
                // Any failure during the merge is logged and still hides the progress indicator.
                Crittercism.logHandledException(ex);
                // Queued like the success path, so the spinner is hidden on failure too.
                Feed_MainActivity.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Feed_MainActivity.this.setSupportProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }
    }
}
