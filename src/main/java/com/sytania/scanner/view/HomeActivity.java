/*
 * Lists all stored events in an expandable list grouped into launched, recent, draft and complete
 * sections, with a search box that filters the adapter as the text changes. onCreate loads all
 * events from the database, and groupEvents converts their dates and sorts them into EventType
 * groups in eventTypes. The adapter shows these groups with every group expanded. Tapping an event
 * opens the details screen directly when the event is already synced; otherwise the event is
 * downloaded first and opened from onDownloadFinished. Refresh uploads pending check-ins and
 * resets the uploaded events in the database.
 */
package com.sytania.scanner.view;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.android.util.DialogHelper;
import com.common.android.util.LibUtils;
import com.flurry.android.FlurryAgent;
import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.adapters.EventListAdapter;
import com.sytania.scanner.async.CheckInUploadTask;
import com.sytania.scanner.async.DownloadEventTask;
import com.sytania.scanner.communicator.Communicator;
import com.sytania.scanner.httpmodel.Event;
import com.sytania.scanner.httpmodel.EventType;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The activity itself serves as the list click listener, dialog button listener, task listener and
 * adapter change listener.
 */
public class HomeActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, DialogHelper.DialogOneButton, DownloadEventTask.DownloadEventTaskListener, CheckInUploadTask.CheckInUploadTaskListener, EventListAdapter.AdapterNotifyListener
{

    // region DECLARATIONS

    @BindView(R.id.home_exp_list_event)
    ExpandableListView elvEventList;
    private EventListAdapter eventListAdapter;
    SearchView searchView;

    String tag = "HomeActivity";
    private SharedPreferences preferences;
    /**
     * Created empty in onCreate and filled by groupEvents, which only appends; calling groupEvents
     * twice would add the four groups again.
     */
    private ArrayList eventTypes; // grouped events
    ArrayList events = null;
    private boolean datesConverted = false;
    private DatabaseHelper databaseHelper;
    ArrayList pendingEvents = new ArrayList();
    int eventCount = 0;
    private Dialog dialog;
    /**
     * Remember the event last tapped in onChildClick.
     */
    private String eventCode, eventTitle;

    // endregion DECLARATIONS

    // region PUBLIC METHODS

    public void expandAllGroups()
    {
        // Counts i from 1 and expands i - 1, so group indices 0 to count - 1 are covered; with 4
        // groups, 0, 1, 2 and 3 are expanded, and with none, nothing is.
        for (int i = 1; i <= eventListAdapter.getGroupCount(); i++)
        {
            elvEventList.expandGroup(i - 1);
        }
    }

    /**
     * The extra keys "eventCode" and "eventName" are the ones EventDetailsActivity.onCreate reads
     * from its intent.
     */
    public void openEvent(String eventCode, String eventTitle)
    {
        Bundle bundle = new Bundle();
        bundle.putString("eventCode", eventCode);
        bundle.putString("eventName", eventTitle);
        Communicator.openEventDetails(HomeActivity.this, bundle);
    }

    /**
     * Divide events in 4 groups.
     *
     * @param allEvents Events which will be divided.
     */
    public void groupEvents(ArrayList allEvents)
    {
        // LinkedHashMap keeps insertion order, so groups appear launched, recent, draft, complete;
        // the localized names are also the keys used to find each list below.
        LinkedHashMap eventType = new LinkedHashMap();
        eventType.put(this.getString(R.string.event_type_launched), new ArrayList<>());
        eventType.put(this.getString(R.string.event_type_recent), new ArrayList<>());
        eventType.put(this.getString(R.string.event_type_draft), new ArrayList<>());
        eventType.put(this.getString(R.string.event_type_complete), new ArrayList<>());

        for (Event event : (ArrayList<Event>)allEvents)
        {
            if (!datesConverted)
            {
                // Rewrites the dates in place from the "yyyy-MM-d H:mm" pattern to "dd-MMM-yyyy
                // hh:mm aa", which is the pattern getTimestamp reads below and the form stored on
                // the Event afterwards.
                event.sEnd = Utils.formatDate(event.sEnd, "yyyy-MM-d H:mm", "dd-MMM-yyyy hh:mm aa");
                event.sStart = Utils.formatDate(event.sStart, "yyyy-MM-d H:mm", "dd-MMM-yyyy hh:mm aa");
            }

            // Launched events go to complete when their end is older than the current timestamp
            // minus 2629743, to launched when the end is still ahead, and to recent otherwise.
            // With now N, an end of N + 10 is launched and an end of N - 10 is recent. Statuses
            // other than launched and draft join no group.
            if (event.sStatus.equals(Constants.STATUS_LAUNCHED))
            {
                // ended more than about a month ago
                if (Utils.getTimestamp(event.sEnd, "dd-MMM-yyyy hh:mm aa") < Utils.getCurrentTimestamp() - 2629743)
                {
                    ((ArrayList)eventType.get(getString(R.string.event_type_complete))).add(event);
                }
                else if (Utils.getCurrentTimestamp() < Utils.getTimestamp(event.sEnd, "dd-MMM-yyyy hh:mm aa"))
                {
                    ((ArrayList)eventType.get(getString(R.string.event_type_launched))).add(event);
                }
                else
                {
                    ((ArrayList)eventType.get(getString(R.string.event_type_recent))).add(event);
                }
            }
            else if (event.sStatus.equals(Constants.STATUS_DRAFT))
            {
                ((ArrayList)eventType.get(getString(R.string.event_type_draft))).add(event);
            }
        }

        // Iterates in insertion order, so all four groups are added even when empty.
        Iterator it = eventType.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pair = (Map.Entry)it.next();
            String type = (String)pair.getKey();

            eventTypes.add(new EventType(type, (ArrayList)pair.getValue()));
        }

        AppLog.logDebug(tag, "type size=" + eventTypes.size());
    }

    @Override
    public void onDataChanged()
    {
        AppLog.logDebug(tag, "notifyDataSetChangedComplete");

        // Groups are expanded again after each adapter data change so the list stays fully open.
        expandAllGroups();
    }

    public void refreshEvents()
    {
        // Only the upload runs; this screen's onCheckInUploadFinished does not act on
        // downloadEvent.
        if (LibUtils.isNetworkAvailable(HomeActivity.this))
            new CheckInUploadTask(this, "0", false).execute();
        else
        {
            showAlertDialog(getString(R.string.error_header), getString(R.string.err_dataispresent));
        }
    }

    /**
     * Listener of DownloadEventTask, it listens when event is downloaded
     * and open event
     *
     * @param status  - Returns true if data is saved properly
     * @param msg     - returns error msg if data is not saved properly
     * @param event   - Returns event object
     */
    @Override
    public void onDownloadFinished(boolean status, String msg, Event event)
    {
        AppLog.logDebug(tag, "onEventDownloadComplete");
        AppLog.logDebug(tag, "returnStatus=" + status);
        AppLog.logDebug(tag, "errorMsg=" + msg);
        AppLog.logDebug(tag, "eventId=" + event.iId);

        // A successful download opens the event using its id as a string; a failure shows the
        // task's message.
        if (status)
            openEvent(event.iId + "", event.sTitle);
        else
        {
            showAlertDialog(getString(R.string.error_header), msg);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Ends this activity rather than using the default back handling.
        finish();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // Positions are resolved through the adapter, so they refer to the groups it currently
        // shows.
        Event event = eventListAdapter.getGroup(groupPosition).getEventList().get(childPosition);
        String eventId = String.valueOf(event.iId);

        AppLog.logError(tag, "" + eventId);
        eventCode = eventId;
        eventTitle = event.sTitle;

        // Synced events open straight from local data. Others are downloaded first, and opening
        // then happens in onDownloadFinished.
        if (databaseHelper.isEventSynced(event.iId))
        {
            openEvent(eventCode, eventTitle);
        }
        else
        {
            if (LibUtils.isNetworkAvailable(HomeActivity.this))
                new DownloadEventTask(event, this).execute();
            else
            {
                showAlertDialog(getString(R.string.error_header), getString(R.string.err_dataispresent));
            }
        }
        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);

        databaseHelper = new DatabaseHelper(getApplicationContext());

        super.setTitleResource(R.string.eventList);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Must follow setContentView and come before elvEventList is used below.
        ButterKnife.bind(this);

        preferences = IVvyScannerApplication.getSharedPrefs();

        // Must exist before groupEvents appends to it.
        eventTypes = new ArrayList();

        // Both branches only log; the events are loaded from the database below in every case.
        if (savedInstanceState != null)
        {
            AppLog.logDebug(tag, "savedInstanceState=true");
        }
        else
        {
            Bundle bundle = getIntent().getExtras();

            if (bundle == null)
            {
                AppLog.logDebug(tag, "intent is null,so fill all data from database");
            }
        }

        // fill all data from database
        events = databaseHelper.getAllEvents();

        // Grouping has to finish before the adapter is built from eventTypes.
        groupEvents(events);

        eventListAdapter = new EventListAdapter(HomeActivity.this, eventTypes);
        elvEventList.setAdapter(eventListAdapter);

        expandAllGroups();
        elvEventList.setOnChildClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);

        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.home_action_search));
        // Links the search widget to this activity's searchable configuration from the system
        // search service.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(final String query)
            {
                // Filter the list and hide the keyboard focus
                eventListAdapter.filter(query);

                // Clearing focus closes the keyboard after a submit.
                searchView.clearFocus();
                return true;
            }

            // Filters on every keystroke, so results follow the text as it is typed.
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Filter the list with the current text
                eventListAdapter.filter(newText);

                return true;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.home_action_refresh:
                AppLog.logDebug(tag, "refresh");
                refreshEvents();
                return true;
            // Logout is handed to Utils, and the item is reported as handled.
            case R.id.home_action_logout:
                AppLog.logDebug(tag, "logout");
                Utils.logout(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the loaded events under KEY_EVENT_LIST; onCreate loads them from the database rather
     * than from this state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Save the loaded events
        outState.putParcelableArrayList(Constants.KEY_EVENT_LIST, events);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    // endregion PUBLIC METHODS

    // region CheckInUploadTaskListener

    @Override
    public void onCheckInUploadFinished(boolean status, String msg, ArrayList upSyncedEventList, String changedEventCode, boolean downloadEvent)
    {
        // Resets each uploaded event id in the database; status, message and downloadEvent are not
        // acted on here.
        AppLog.logDebug(tag, "onCheckInUploadComplete");

        if (upSyncedEventList.size() > 0)
        {
            for (Integer id : (ArrayList<Integer>)upSyncedEventList)
            {
                AppLog.logDebug(tag, "event id=" + id);
                databaseHelper.resetEvent(id);
            }
        }
    }

    // endregion CheckInUploadTaskListener

    // region DialogOneButton

    @Override
    public void onButtonClick(Object... params)
    {
        // params[0] must be a boxed int dialog identifier; the cast unboxes it.
        int dialogIdentifier = (int)params[0];

        // Only error and message dialogs are closed; other identifiers are ignored.
        if (dialogIdentifier == Constants.DialogIdentifier.ERROR_DIALOG || dialogIdentifier == Constants.DialogIdentifier.MESSAGE_DIALOG)
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
                // Clearing the reference makes a repeated click a no-op.
                dialog = null;
            }
        }
    }

    // endregion DialogOneButton
}
