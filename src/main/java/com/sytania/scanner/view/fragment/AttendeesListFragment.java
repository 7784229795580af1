/*
 * Lists an event's or a session's attendees from the local database, grouped under letter headers,
 * with a touch side index, a search filter and a scan action. loadAttendeeList reads the rows and
 * builds both the header-plus-attendee display list and the section tables. buildSideIndex draws
 * index labels from those tables, and jumpToSideIndexEntry maps a touch on the index back to a
 * list position. Choosing an attendee opens the details screen at once when details are stored;
 * otherwise it requests them from the web API, saves the reply in onResponse and then opens the
 * screen. The host activity must implement EventHandling, because getActivity() is cast to it for
 * the event id and code.
 */
package com.sytania.scanner.view.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.android.baseapi.IBaseApiResponse;
import com.common.android.util.LibUtils;
import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.adapters.AttendeesListAdapter;
import com.sytania.scanner.communicator.Communicator;
import com.sytania.scanner.httpmodel.Attendee;
import com.sytania.scanner.httpmodel.AttendeeDetailsResponse;
import com.sytania.scanner.httpmodel.AttendeeMain;
import com.sytania.scanner.httpmodel.AttendeesDetails;
import com.sytania.scanner.httpmodel.Field;
import com.sytania.scanner.httpmodel.Session;
import com.sytania.scanner.httpmodel.SessionAttendee;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.CommonWebApiCall;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.view.AttendeesDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class AttendeesListFragment extends BaseFragment implements IBaseApiResponse,
        View.OnTouchListener, View.OnKeyListener {

    @BindView(R.id.eventdetails_list_attendee)
    ListView lvAttendees;
    @BindView(R.id.eventdetail_txt_checkedcount)
    TextView txtCheckIn;
    String tag = AttendeesListFragment.class.getSimpleName();
    DatabaseHelper databaseHelper;
    ArrayList attendees;
    AttendeesListAdapter attendeesAdapter;
    private View rootView;
    private boolean isSessionAttendees = false;
    private int checkedInCount = 0;
    /**
     * These are static, so every instance shares the last index touch point; the touch listener
     * sets it, and the scroll listener moves it by each scroll delta.
     */
    private static float touchX;
    private static float touchY;
    LinearLayout sideIndexLayout;
    private GestureDetector gestureDetector;
    /**
     * Each entry is an Object[] of {section letter, start position, end position} in the display
     * list, kept in the order the sections appear.
     */
    private List sideIndexEntries;
    /**
     * Maps a section letter to the display-list position of its header row, which is where a
     * side-index jump scrolls to.
     */
    private HashMap sectionPositions;
    private int sideIndexHeight;
    private int sideIndexCount;
    SessionAttendee sessionAttendee;
    private int sessionId;
    private SearchView searchView;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only view type 0 is acted on; clicks on rows of any other type are ignored.
            if (attendeesAdapter.getItemViewType(position) == 0) {
                AttendeeMain mAttendee = attendeesAdapter
                        .getItem(position);
                onAttendeeSelected(mAttendee);
            }
        }
    };

    /**
     * Turns touchY into an entry by splitting the index height evenly over all sideIndexEntries,
     * not just the labels drawn. For example, a 400 px index with 20 entries gives 20 px per
     * section, so touchY 95 selects entry 4 and scrolls to that section's header position.
     */
    public void jumpToSideIndexEntry() {

        sideIndexLayout = (LinearLayout) rootView.findViewById(R.id.sideIndex);

        // work out which of the entries in the side list was touched
        sideIndexHeight = sideIndexLayout.getHeight();
        double sectionHeight = (double) sideIndexHeight / sideIndexCount;
        int sectionNbr = (int) (touchY / sectionHeight);

        if (sectionNbr < sideIndexEntries.size()) {
            Object[] tmpIndexItem = (Object[]) sideIndexEntries.get(sectionNbr);
            int position = (Integer) sectionPositions.get(tmpIndexItem[0]);

            lvAttendees.setSelection(position);
        }
    }

    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // onScroll's distance is the previous point minus the current one, so subtracting it
            // tracks where the finger is now.
            touchX = touchX - distanceX;
            touchY = touchY - distanceY;
            // Coordinates that have moved above or left of the view's origin skip the jump.
            if (touchX >= 0 && touchY >= 0) {
                jumpToSideIndexEntry();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    /**
     * If details are stored, the screen opens directly. Otherwise, with a network, the details are
     * requested with this fragment as the callback and the screen opens from onResponse; without a
     * network, an error dialog is shown.
     */
    public void onAttendeeSelected(AttendeeMain attendee) {
        AppLog.logDebug(tag, "mAttendee.iId=" + attendee.iId);
        if (databaseHelper.hasAttendeeDetails(attendee.iId)) {
            AppLog.logDebug(tag, "event found in db");
            openAttendeeDetails(attendee.iId);
        } else {
            if (LibUtils.isNetworkAvailable(getActivity())) {
                AppLog.logDebug(tag, "attendee details not found in db,calling service ");
                CommonWebApiCall.getAttendeeDetails(getActivity(), this, IVvyScannerApplication.getRegion(), "/api/event/",
                        ((EventHandling) getActivity()).getEventCode(),
                        String.valueOf(attendee.iId), true);
            } else {
                // show error dialog
                showMessageDialog(getString(R.string.error_header),
                        getString(R.string.err_dataispresent));
            }
        }
    }

    /**
     * sessionId is added only in session mode; the event id always comes from the host activity.
     */
    public void openAttendeeDetails(int attendeeId) {
        Bundle bundle = new Bundle();
        bundle.putInt("attendeeId", attendeeId);
        if (isSessionAttendees) {
            bundle.putInt("sessionId", sessionId);
        }
        bundle.putInt("eventCode", ((EventHandling) getActivity()).getEventId());

        Intent attendeeDetails = new Intent(getActivity(), AttendeesDetailsActivity.class);
        attendeeDetails.putExtras(bundle);
        startActivity(attendeeDetails);
    }

    /**
     * In session mode, rows are fetched by session id, otherwise by the host's event id; the
     * check-in count always uses the event id. The loop then puts a header item before each run of
     * attendees sharing a first letter and closes each run into sideIndexEntries.
     */
    public void loadAttendeeList() {
        AppLog.logDebug(tag, "isSessionAttendee=" + isSessionAttendees);
        AppLog.logDebug(tag, "eventId=" + ((EventHandling) getActivity()).getEventId());
        int id;
        if (isSessionAttendees) {
            id = sessionId;
        } else {
            id = ((EventHandling) getActivity()).getEventId();
        }

        attendees = databaseHelper.getAttendeeMains(id, isSessionAttendees);
        int eventId = ((EventHandling) getActivity()).getEventId();

        checkedInCount = databaseHelper.countCheckIns(eventId);
        txtCheckIn.setText(checkedInCount + " " + getString(R.string.temp_checkedcount));


        gestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        sideIndexEntries = new ArrayList();
        sectionPositions = new HashMap();

        ArrayList combinedDisplayList = new ArrayList();
        String previousSection = null;
        int currentSectionStartPos = 0;
        Pattern digitPattern = Pattern.compile("[0-9]");
        // Rows are grouped in the order they arrive, so a letter forms a single section only if
        // the database returns attendees ordered by first name.
        for (AttendeeMain attendee : (ArrayList<AttendeeMain>) attendees) {
            // attendees whose first name starts with a digit go under "#"
            String firstLetter = attendee.sFirstname.substring(0, 1).toUpperCase();
            if (digitPattern.matcher(firstLetter).matches()) {
                firstLetter = "#";
            }
            // Trace for Anna, Adam, Ben, 7x: A's header goes at 0, giving [hA, Anna, Adam]. At
            // Ben, entry {A, 0, 2} closes, B starts at 3, and hB and Ben are appended. At 7x,
            // entry {B, 3, 4} closes and # starts at 5. After the loop, entry {#, 5, 6} is added.
            if (previousSection != null
                    && !firstLetter.equals(previousSection)) {
                Object[] tmpIndexItem = {previousSection,
                        currentSectionStartPos, combinedDisplayList.size() - 1};

                sideIndexEntries.add(tmpIndexItem);
                currentSectionStartPos = combinedDisplayList.size();
            }

            if (!firstLetter.equals(previousSection)) {
                AttendeeMain tmpListItemSection = new AttendeeMain(
                        firstLetter, true);
                // A letter that appears again after another section overwrites its earlier start
                // here, while both runs stay in sideIndexEntries.
                sectionPositions.put(firstLetter,
                        currentSectionStartPos);
                combinedDisplayList.add(tmpListItemSection);
            }

            combinedDisplayList.add(attendee);
            previousSection = firstLetter;
        }

        // add the last section to the list as well
        if (previousSection != null) {
            Object[] tmpIndexItem = {previousSection,
                    currentSectionStartPos, combinedDisplayList.size() - 1
            };
            AppLog.logDebug(tag, "tmpIndexItem" + tmpIndexItem[0]);
            sideIndexEntries.add(tmpIndexItem);
        }

        attendeesAdapter = new AttendeesListAdapter(getActivity(), attendees,
                combinedDisplayList);

        lvAttendees.setAdapter(attendeesAdapter);
        lvAttendees.setOnItemClickListener(itemClickListener);
        buildSideIndex();

    }

    /**
     * Labels are thinned to fit. The number of 20 px slots in the current height caps the count,
     * the count is halved until it fits, and step skips entries. With a 200 px index and 26
     * entries, 10 fit, 26 halves to 13 and then 6, step is 26 / 6 = 4, and labels are drawn for
     * entries 1, 5, 9, 13, 17, 21 and 25.
     */
    public void buildSideIndex() {
        sideIndexLayout = (LinearLayout) rootView.findViewById(R.id.sideIndex);
        sideIndexLayout.removeAllViews();
        sideIndexCount = sideIndexEntries.size();
        if (sideIndexCount < 1) {
            return;
        }
        double indexItemHeight = 20;
        int listItemsThatCanFit = (int) Math.floor(sideIndexLayout
                .getHeight() / indexItemHeight);
        double step = 1;
        // reduce the amount of used entries so they'll fill the whole
        // side index space
        int usedEntries = sideIndexCount;
        // If the layout has no height yet, nothing fits and usedEntries halves down to 0, so step
        // stays 1 and every entry gets a label.
        while (usedEntries > listItemsThatCanFit) {
            usedEntries /= 2;
        }
        if (usedEntries > 0) {
            // The integer division happens before the result becomes a double, so 26 / 6 gives 4,
            // not 4.33.
            step = sideIndexEntries.size() / usedEntries;
        }

        for (double i = 1; i <= sideIndexEntries.size(); i = i + step) {
            int sectionNbr = (int) i;
            // i counts from 1, so sectionNbr - 1 is the zero-based entry index.
            Object[] tmpIndexItem = (Object[]) sideIndexEntries.get(sectionNbr - 1);
            String sectionTitle = tmpIndexItem[0].toString();
            TextView txtSection = new TextView(getActivity());
            txtSection.setText(sectionTitle);
            txtSection.setGravity(Gravity.CENTER);
            txtSection.setTextSize(15);
            txtSection.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            sideIndexLayout.addView(txtSection);
        }
        sideIndexHeight = sideIndexLayout.getHeight();

        sideIndexLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                // A touch maps across all entries, not just the drawn labels, so when labels are
                // thinned the finger can land on an entry that has no visible label.
                jumpToSideIndexEntry();

                // Consuming the touch keeps the rest of the drag coming here.
                return true;
            }

        });

    }

    @OnClick
    public void gotoScanActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("eventCode", ((EventHandling) getActivity()).getEventId());
        // Only in session mode is the session looked up, and its name passed to the capture screen
        // along with the event id.
        if (isSessionAttendees) {
            Session session = databaseHelper.getSession(sessionId);
            bundle.putString("sessionName", session.sName);
        }

        Communicator.openCapture(getActivity(), bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        databaseHelper = new DatabaseHelper(getActivity().getApplicationContext());
        // Saved state is preferred over arguments. From either source, sessionId is read only when
        // isSessionAttendees is true; otherwise it stays 0.
        if (savedInstanceState != null) {
            AppLog.logDebug(tag, "savedInstanceState=true");
            isSessionAttendees = savedInstanceState.getBoolean(Constants.IS_SESSION_ATTENDEES);
            if (isSessionAttendees) {
                sessionId = savedInstanceState.getInt(Constants.SESSION_ID);
                AppLog.logDebug(tag, "iSessionId=" + sessionId);

            }
        } else {
            AppLog.logDebug(tag, "savedInstanceState=false");
            Bundle bundle = getArguments();

            if (bundle != null) {
                isSessionAttendees = bundle.getBoolean("isSessionAttendees");
                if (isSessionAttendees) {
                    sessionId = bundle.getInt("sessionId");
                    AppLog.logDebug(tag, "iSessionId=" + sessionId);
                }

            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attendeeslist,
                container, false);
        AppLog.logDebug(tag, "attendees");
        // The action bar title changes only in session mode, and the host must be an
        // AppCompatActivity with a support action bar.
        if (isSessionAttendees) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.fragment_name_attendees));
        }
        // Binding must come before loadAttendeeList, which writes to lvAttendees and txtCheckIn,
        // and rootView must already be set for the side index lookup.
        ButterKnife.bind(this, rootView);
        loadAttendeeList();
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Each menu preparation runs an empty query, which resets the adapter filter; this relies
        // on the adapter built in onCreateView.
        queryTextListener.onQueryTextChange("");
        super.onPrepareOptionsMenu(menu);

    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            AppLog.logDebug(tag, "on text chnge text: " + newText);

            attendeesAdapter.filter(newText);

            return false;

        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            AppLog.logDebug(tag, "on text submit text: " + query);
            attendeesAdapter.filter(query);

            searchView.clearFocus();

            return false;

        }

    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the host activity added, so only this fragment's logout and
        // search menu is shown.
        menu.clear();
        MenuInflater mMenuInflater;
        mMenuInflater = getActivity().getMenuInflater();
        mMenuInflater.inflate(R.menu.menu_logout_search_attendee, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(
                Context.SEARCH_SERVICE);
        searchView = (SearchView) MenuItemCompat.getActionView(menu
                .findItem(R.id.home_action_search_attendee));
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getString(R.string.hint_search_attendee));
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b)
                    searchView.clearFocus();
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each time the search field opens, it starts with an empty query.
                searchView.setQuery("", false);

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, mMenuInflater);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt only when the application's paused flag is set, and the flag is then
        // reset, so one flagged pause causes one reload.
        if (IVvyScannerApplication.getInstance().isPaused()) {

            AppLog.logDebug(tag, "attendee refreshed");
            loadAttendeeList();
            IVvyScannerApplication.getInstance().setPaused(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        AppLog.logDebug(tag, "savedInstanceState called");
        // Same keys that onCreate reads back.
        savedInstanceState.putBoolean(Constants.IS_SESSION_ATTENDEES, isSessionAttendees);
        // sessionId is saved in both modes, although onCreate reads it back only in session mode.
        savedInstanceState.putInt(Constants.SESSION_ID, sessionId);
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onStop() {
        super.onStop();
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public void onResponse(String response, int requestCode) {
        AppLog.logError(tag, "response =>" + response);
        // Only request code 808 is handled; replies with any other code are logged and dropped.
        if (requestCode == 808) {
            AppLog.logDebug(tag, "response");
            try {
                AttendeeDetailsResponse responseDetails = IVvyScannerApplication.getInstance()
                        .getSerializer()
                        .read(AttendeeDetailsResponse.class,
                                IVvyScannerApplication.getInstance()
                                        .getReader(response), false);
                // The shared reader is reset after a parse, and also in the catch block, so the
                // next response starts fresh.
                IVvyScannerApplication.getInstance().resetReader();
                Attendee mAttendee = responseDetails.mAttendee;
                if (isSessionAttendees) {
                    // In session mode, the stored session attendee is fetched and its contact and
                    // ticket fields are overwritten from the reply before saving.
                    sessionAttendee = databaseHelper.getSessionAttendeeForSession(mAttendee.iId, sessionId);

                    sessionAttendee.iSId = sessionId;
                    sessionAttendee.sEmail = mAttendee.sEmail;
                    sessionAttendee.sRegistration = mAttendee.sRegistration;
                    sessionAttendee.sRegistrationStatus = mAttendee.sRegistrationStatus;
                    sessionAttendee.sFirstname = mAttendee.sFirstname;
                    sessionAttendee.sLastname = mAttendee.sLastname;
                    sessionAttendee.sTicket = mAttendee.sTicket;

                    databaseHelper.updateSessionAttendee(sessionAttendee);

                } else {
                    // The reply's event id is replaced with the host's before saving, and the
                    // custom-field rows below use that same iEId.
                    mAttendee.iEId = ((EventHandling) getActivity()).getEventId();
                    databaseHelper.updateAttendeeRecord(mAttendee);
                }
                ArrayList<Field> malField = mAttendee.malField;
                // Each custom field becomes one details row. With no fields, a single row with an
                // empty name and value is saved, so the attendee still has a details record.
                if (malField != null && malField.size() > 0) {
                    AppLog.logDebug(tag, "there are custom filed="
                            + mAttendee.malField.size());
                    for (Field field : mAttendee.malField) {
                        AppLog.logDebug(tag, "name=" + field.sName);
                        AttendeesDetails details = new AttendeesDetails(
                                mAttendee.iId, mAttendee.iEId, field.sName,
                                field.sValue);
                        databaseHelper.saveAttendeeDetails(details);
                    }
                } else {
                    // if there is no field attendee just update as details not
                    // found
                    AttendeesDetails details = new AttendeesDetails(
                            mAttendee.iId, mAttendee.iEId, "", "");
                    databaseHelper.saveAttendeeDetails(details);
                    AppLog.logDebug(tag, "setting empty values");
                }
                // The details screen opens only after every row has been saved.
                openAttendeeDetails(mAttendee.iId);
            } catch (Exception e) {
                e.printStackTrace();
                IVvyScannerApplication.getInstance().resetReader();
                LibUtils.dismissBackgroundDialog();
                showMessageDialog(getString(R.string.error_header), getString(R.string.err_details));
            }


        }

    }

    @Override
    public void onFailure(int requestCode) {
        //no impl required

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The search key is consumed and does nothing here; all other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            AppLog.logDebug(tag, "search");
            return true;
        }
        return false;
    }

}
