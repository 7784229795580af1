/*
 * Shows the sessions of one event in an expandable list with two groups, upcoming and complete,
 * chosen by comparing each session's end time with the current time. The event code is restored
 * from saved state or read from the hosting EventDetailsActivity in onCreate, and each
 * onCreateView reloads sessions from DatabaseHelper, builds both groups, binds the adapter and
 * expands every group. A search view in the options menu filters the adapter, and the adapter
 * calls back onDataChanged so groups are expanded again after the list changes. Tapping a session
 * or the scan button hands a Bundle of ids to Communicator.
 */
package com.sytania.scanner.view.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.adapters.EventListAdapter;
import com.sytania.scanner.adapters.SessionListAdapter;
import com.sytania.scanner.communicator.Communicator;
import com.sytania.scanner.httpmodel.Session;
import com.sytania.scanner.httpmodel.SessionType;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.utils.Utils;
import com.sytania.scanner.view.EventDetailsActivity;

import java.util.ArrayList;

public class SessionListFragment extends BaseFragment implements View.OnKeyListener,EventListAdapter.AdapterNotifyListener{

    String tag=SessionListFragment.class.getSimpleName();
    private int groupIndex=0;

    @BindView(R.id.sessionlist_list_session)
    ExpandableListView elvSession;
    SearchView searchView;

    @BindView(R.id.sessionlist_txt_checkedcount)
    TextView txtCheckIn;
    ArrayList sessions;
    private int eventCode;

    ArrayList sessionGroups;
    SessionListAdapter sessionListAdapter;
    /**
     * Counts from 1 but expands index i - 1, so with the two groups built in onCreateView it
     * expands indexes 0 and 1. It needs sessionListAdapter to be set first.
     */
    private void expandAllGroups () {
        int groupCount = sessionListAdapter.getGroupCount();
        for (int i = 1; i <= groupCount; i++) {
            elvSession.expandGroup(i - 1);
        }
    }





    /**
     * Opens the tapped session's details. Returning false means the click is not reported as
     * consumed.
     */
    ExpandableListView.OnChildClickListener childClickListener=new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
            Session session=sessionListAdapter.getChild(groupPosition,childPosition);
            openSessionDetails(session);
            return false;
        }
    };


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Submits an empty query each time the menu is prepared, which resets the adapter filter
        // and clears search focus. It relies on onCreateOptionsMenu having set searchView and
        // onCreateView having set sessionListAdapter.
        queryTextListener.onQueryTextSubmit("");
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the check-in count for this event on every resume, so check-ins made on the
        // scan screen show up on return.
        txtCheckIn.setText(IVvyScannerApplication.countCheckIns(eventCode)+ " " + getString(R.string.temp_checkedcount));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under Constants.KEY_EVENT so onCreate can restore eventCode when the fragment is
        // recreated.
        outState.putInt(Constants.KEY_EVENT, eventCode);
        super.onSaveInstanceState(outState);

    }






    /**
     * The event code is taken from the session's own iEId, not from this fragment's eventCode
     * field.
     */
    public void openSessionDetails(Session session){
        Bundle extras=new Bundle();
        extras.putInt("sessionId", session.iId);
        extras.putInt("eventCode", session.iEId);
        Communicator.openSessionDetails(getActivity(),extras);
    }

    @Override
    public void onDataChanged() {
        AppLog.logDebug(tag,"notifyDataSetChangedComplete");
        expandAllGroups();



    }

    @OnClick(R.id.sessionlist_btn_scan)
    public void gotoScanActivity(){
        Bundle extras=new Bundle();
        // The hosting activity must implement EventHandling, or the cast throws
        // ClassCastException.
        extras.putInt("eventCode",  ((EventHandling)getActivity()).getEventId());
        Communicator.openCapture(getActivity(),extras);
    }


    DatabaseHelper databaseHelper;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this call, onCreateOptionsMenu would not be called for this fragment, and
        // searchView would stay null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseHelper=new DatabaseHelper(getActivity().getApplicationContext());
        if(savedInstanceState!=null){
            AppLog.logDebug(tag,"savedInstanceState=true");
            eventCode=savedInstanceState.getInt(Constants.KEY_EVENT);
        }else {
            // Only on first creation is the id read from the activity, which must be an
            // EventDetailsActivity for the cast to succeed.
            eventCode=((EventDetailsActivity)getActivity()).getEventId();
        }
        // Loaded here and again by each onCreateView, which reformats the dates in place.
        sessions=databaseHelper.getSessions(eventCode);

        AppLog.logDebug(tag,"session count="+sessions.size());
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // The search key is consumed with only a log entry; any other key is left to other
        // handlers.
        if(keyCode == KeyEvent.KEYCODE_SEARCH){
            AppLog.logDebug(tag,"search");
            return true;
        }
        return false;
    }

    SearchView.OnQueryTextListener queryTextListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            sessionListAdapter.filter(s);
            // Focus is cleared once the query is submitted, so typing keeps the keyboard open.
            searchView.clearFocus();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Filters on every keystroke, so the list narrows while the user types.
            sessionListAdapter.filter(s);
            return false;
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already added to the menu before inflating the logout and
        // search items. The inflater used is the activity's own, not the one passed in.
        menu.clear();
        MenuInflater menuInflater=getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.menu_logout_search,menu);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.home_action_search));



        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getString(R.string.hint_search_session));
        searchView.setOnQueryTextListener(queryTextListener);

        // When the search field loses focus, focus is cleared on the whole search view as well.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    searchView.clearFocus();
                }
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the search view empties the query; false means the empty text is not
                // submitted.
                searchView.setQuery("", false);
            }
        });
        searchView.setOnCloseListener( new SearchView.OnCloseListener(){
            @Override
            public boolean onClose() {
                // Returning false lets SearchView apply its default close behaviour.
                return false;
            }});
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_sessionlist,container,false);
        AppLog.logDebug(tag,"attendees");

        ButterKnife.bind(this,view);
        sessions=databaseHelper.getSessions(eventCode);

        SessionType upcomingSessions = new SessionType(getString(R.string.session_upcoming), new ArrayList<Session>());
        SessionType completeSessions = new SessionType(getString(R.string.session_complete), new ArrayList<Session>());
        for(Object o:sessions){
            Session session=(Session)o;
            // Sorting into a group must happen before the reformat below, because isDateBefore
            // compares the end time with the current time in the same "dd MMM yyyy hh:mm aa"
            // pattern. A session that ended an hour ago goes to complete; one ending later today
            // goes to upcoming.
            if(Utils.isDateBefore(session.sEnd
                    , Utils.formatTimestamp(System.currentTimeMillis(), "dd MMM yyyy hh:mm aa"))){
                completeSessions.getSessionList().add(session);
            }else{
                upcomingSessions.getSessionList().add(session);
            }
            // Both dates are rewritten in place into the dashed display pattern, which is why
            // onCreateView reloads sessions from the database rather than reusing an already
            // formatted list.
            session.sEnd=Utils.reformatDateUtc(session.sEnd,"dd MMM yyyy hh:mm aa","dd-MMM-yyyy hh:mm aa");
            session.sStart=Utils.reformatDateUtc(session.sStart,"dd MMM yyyy hh:mm aa","dd-MMM-yyyy hh:mm aa");

        }

        // The group order is fixed: upcoming at index 0 and complete at index 1. Both groups are
        // always added, even when empty.
        sessionGroups = new ArrayList<SessionType>();
        sessionGroups.add(upcomingSessions);
        sessionGroups.add(completeSessions);
        // Passing this as the listener is what makes the adapter call onDataChanged.
        sessionListAdapter = new SessionListAdapter(getActivity(),sessionGroups,  this);
       elvSession.setAdapter(sessionListAdapter);
        expandAllGroups();
        elvSession.setOnChildClickListener(childClickListener);


        return view;
    }
}
