/*
 * Shows one event across four action-bar tabs backed by a ViewPager, and keeps the selected tab,
 * the shown page and the title bar in step. The tab listener moves the pager, and the page
 * listener moves the tab and sets the title. The event code and name come from the launch intent
 * extras, or from saved state after recreation, and the code is used to load the event from the
 * database. Refresh first uploads check-ins; when that task reports downloadEvent, a download
 * starts, and its finish rebuilds the pages and shows an alert.
 */
package com.sytania.scanner.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.common.android.util.LibUtils;
import com.flurry.android.FlurryAgent;
import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.R;
import com.sytania.scanner.adapters.EventDetailsPagerAdapter;
import com.sytania.scanner.async.CheckInUploadTask;
import com.sytania.scanner.async.DownloadEventTask;
import com.sytania.scanner.httpmodel.Event;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.view.fragment.EventHandling;

import java.util.ArrayList;

/**
 * Implements the tab, key, fragment and task callbacks itself, so `this` is the listener handed to
 * each tab, to CheckInUploadTask and to DownloadEventTask.
 */
public class EventDetailsActivity extends BaseActivity implements
        View.OnKeyListener, ActionBar.TabListener, EventHandling,
        DownloadEventTask.DownloadEventTaskListener,
        CheckInUploadTask.CheckInUploadTaskListener
{

    // region DECLARATIONS

    private ViewPager viewPager;
    String tag = EventDetailsActivity.class.getSimpleName();
    ArrayList pageList = new ArrayList();
    ActionBar actionBar;
    private EventDetailsPagerAdapter pagerAdapter;
    /**
     * Set only by refreshEvent; getEventId parses eventCode again instead of reading this field.
     */
    int eventId = 0;
    /**
     * Holds the event id as a decimal string; refreshEvent and getEventId parse it with
     * Integer.parseInt, so a null or non-numeric code throws NumberFormatException there.
     */
    private String eventCode;
    private String eventName;
    DatabaseHelper databaseHelper;
    /**
     * Loaded once in onCreate by eventCode; after a check-in upload, this object is what
     * DownloadEventTask receives.
     */
    Event event;

    // endregion DECLARATIONS

    // region PUBLIC METHODS

    /**
     * Re select the tab
     *
     * @param position Tab Position.
     */
    public void selectTab(int position)
    {
        // When the position differs from the current tab, the ActionBar calls onTabSelected, which
        // moves the ViewPager to the same index.
        actionBar.setSelectedNavigationItem(position);
    }

    /**
     * Initiate refresh event
     */
    public void refreshEvent()
    {
        AppLog.logDebug(tag, "onRefreshTap");
        // For example, eventCode "42" becomes 42 here and is passed to the task as the string
        // "42".
        eventId = Integer.parseInt(eventCode);
        AppLog.logDebug(tag, "refreshEventId=" + eventId);
        // Without a network no task starts, and only the error alert is shown.
        if (LibUtils.isNetworkAvailable(this))
        {
            // Only the upload starts here; onCheckInUploadFinished decides whether a download
            // follows.
            new CheckInUploadTask(this, eventId + "", true).execute();
        }
        else
        {
            showAlertDialog(getString(R.string.error_header), getString(R.string.err_dataispresent));
        }
    }

    /**
     * Used to update action bar tab title according to selected tab.
     *
     * @param position Tab Position.
     */
    public void updateTitle(int position)
    {
        // Positions that match no case keep this empty string, so the bar shows no title.
        String title = "";
        switch (position)
        {
            // Position 0 is the details tab, so it shows the event name. The other titles only
            // match their tabs if the LIST_ constants equal the positions of the tabs added in
            // onCreate.
            case 0:
                title = eventName;
                break;
            case Constants.LIST_ATTENDEES:
                title = getString(R.string.fragment_name_attendees);
                break;
            case Constants.LIST_REGISTRATIONS:
                title = getString(R.string.fragment_name_registration);
                break;
            case Constants.LIST_SESSIONS:
                title = getString(R.string.fragment_name_sessions);
                break;
            default:
                break;
        }

        actionBar.setTitle(title);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // Nothing to do for this tab callback.
    }

    @Override
    public void onDownloadFinished(boolean returnStatus, String errorMsg, Event event)
    {
        AppLog.logDebug(tag, "onEventDownloadComplete");
        AppLog.logDebug(tag, "returnStatus=" + returnStatus);
        AppLog.logDebug(tag, "errorMsg=" + errorMsg);
        // Setting the adapter again makes the ViewPager rebuild its pages. The alert below tells
        // the event was updated, or shows errorMsg when the download failed.
        viewPager.setAdapter(pagerAdapter);
        // Returns the selection to the first tab, which through onTabSelected moves the pager to
        // the details page when another tab was showing.
        actionBar.setSelectedNavigationItem(0);
        // The same header is used for success and failure; only the message differs.
        showAlertDialog(getString(R.string.error_header),
                returnStatus ? getString(R.string.err_eventupdated) : errorMsg);
    }

    /**
     * Shows the page that belongs to the selected tab
     *
     * @param tab
     * @param ft
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // Tab positions run 0 to 3 in the order addTab was called in onCreate, and the pager shows
        // the page with the same index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Get event id
     *
     * @return
     */
    @Override
    public int getEventId()
    {
        // Parses on every call, with the same NumberFormatException on a null or non-numeric code.
        return Integer.parseInt(eventCode);
    }

    /**
     * Get event code
     *
     * @return
     */
    @Override
    public String getEventCode()
    {
        return eventCode;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // Nothing to do for this tab callback.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_details_screen);

        databaseHelper = new DatabaseHelper(getApplicationContext());

        // Saved state takes priority over intent extras after recreation. Note the keys differ:
        // Constants keys here, literal "eventCode" and "eventName" in the intent.
        if (savedInstanceState != null)
        {
            AppLog.logDebug(tag, "savedInstanceState=true");
            // Retrieve data from saved state.
            eventCode = savedInstanceState.getString(Constants.KEY_EVENT_CODE);
            eventName = savedInstanceState.getString(Constants.KEY_EVENT_NAME);
        }
        else
        {
            AppLog.logDebug(tag, "savedInstanceState=false");

            // Retrieve data from Intent.
            Bundle bundle = getIntent().getExtras();

            if (bundle != null)
            {
                eventCode = bundle.getString("eventCode");
                eventName = bundle.getString("eventName");

                AppLog.logDebug(tag, "eventId=" + eventCode);
                AppLog.logDebug(tag, "sEventTitle=" + eventName);
            }
            else
            {
                // With no extras both fields stay null, and the database lookup below runs with a
                // null code.
                AppLog.logError(tag, "no data in intent");
            }
        }

        // Must come after the code is read, because the lookup is keyed on eventCode.
        event = databaseHelper.getEvent(eventCode);

        super.setTitleText(eventName);

        // Initialization
        viewPager = (ViewPager)findViewById(R.id.event_details_view_pager);

        actionBar = getSupportActionBar();
        pagerAdapter = new EventDetailsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        // Without this listener, swiping would change the page but leave the tab and title
        // unchanged.
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Setting tab navigation
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Initializing Tabs with titles.
        actionBar.addTab(actionBar.newTab().
                setText(R.string.fragment_name_eventdetails).setTabListener(this));
        actionBar.addTab(actionBar.newTab().
                setText(R.string.fragment_name_attendees).setTabListener(this));
        actionBar.addTab(actionBar.newTab().
                setText(R.string.fragment_name_registration).setTabListener(this));
        actionBar.addTab(actionBar.newTab().
                setText(R.string.fragment_name_sessions).setTabListener(this));
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
    {
        // The search key is consumed with no action. Every other key returns false so default
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            AppLog.logDebug(tag, "search");
            return true;
        }

        AppLog.logDebug(tag, "keyCode=" + keyCode);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // Only the refresh item is handled here; every other item falls through to the
            // superclass.
            case R.id.home_action_refresh:
                AppLog.logDebug(tag, "refresh");
                refreshEvent();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        AppLog.logDebug(tag, "onSaveInstanceState called");

        // Save the current event code and name
        outState.putString(Constants.KEY_EVENT_CODE, eventCode);
        outState.putString(Constants.KEY_EVENT_NAME, eventName);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The analytics session is opened here and closed in onStop, so it spans the time the
        // activity is visible.
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    // endregion PUBLIC METHODS

    // region ViewPager.OnPageChangeListener

    /**
     * Keeps the selected tab and the title bar text in step with the shown page
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                      int positionOffsetPixels)
        {
        }

        // Runs on swipes and on tab-driven page changes. Selecting the tab then calls
        // onTabSelected, which asks the pager for the page it already shows.
        @Override
        public void onPageSelected(int position)
        {
            // on changing the page
            // make respected tab selected
            actionBar.setSelectedNavigationItem(position);
            // Titles change only here, so a tap on a tab updates the title through the page change
            // it causes.
            updateTitle(position);
        }
    };

    // endregion ViewPager.OnPageChangeListener

    // region CheckInUploadTaskListener

    @Override
    public void onCheckInUploadFinished(boolean returnStatus, String errorMsg, ArrayList uploadedEventIds, String changedEventCode, boolean downloadEvent)
    {
        AppLog.logDebug(tag, "onCheckInUploadComplete");

        // Expects a non-null list whose items are Integers; the cast in the loop fails on any
        // other element type.
        if (uploadedEventIds.size() > 0)
        {
            for (Integer id : (ArrayList<Integer>) uploadedEventIds)
            {
                AppLog.logDebug(tag, "event id=" + id);
                // Each uploaded event is reset in the local database before any fresh download.
                databaseHelper.resetEvent(id);
            }
        }

        // The flag comes from the task; refreshEvent started it with true. Network is checked
        // again because the upload may have taken some time.
        if (downloadEvent)
        {
            if (LibUtils.isNetworkAvailable(EventDetailsActivity.this))
                new DownloadEventTask(event, this).execute();
            else
            {
                showAlertDialog(getString(R.string.error_header), getString(R.string.err_dataispresent));
            }
        }
    }

    // endregion CheckInUploadTaskListener
}
