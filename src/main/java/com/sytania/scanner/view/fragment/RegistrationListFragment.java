/*
 * Lists an event's registrations grouped under first-letter header rows, with a touchable side
 * column of letters, a search box that filters the list, and a scan button. onCreate resolves the
 * event id from saved state or from the host and loads the registrations from the local database.
 * onCreateView builds the header-and-item list and the section tables, creates the adapter and
 * builds the side index. Tapping a registration opens it from the database when its paid and
 * amount data are stored. Otherwise it fetches the registration over the network, and onResponse
 * saves and opens it. The static touchX and touchY are shared by the side index touch listener and
 * the gesture listener and are read by selectSectionAtTouch.
 */
package com.sytania.scanner.view.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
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
import com.sytania.scanner.adapters.RegisterListAdapter;
import com.sytania.scanner.communicator.Communicator;
import com.sytania.scanner.httpmodel.Registration;
import com.sytania.scanner.httpmodel.RegistrationDetailsResponse;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.CommonWebApiCall;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.view.EventDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RegistrationListFragment extends BaseFragment
        implements View.OnTouchListener, View.OnKeyListener, IBaseApiResponse {
    String tag = RegistrationListFragment.class
            .getSimpleName();
    @BindView(R.id.registrationlist_list_attendee)
    ListView lvRegistrationList;
    private GestureDetector gestureDetector;
    /**
     * Each entry is an Object[3] of letter, first position and last position in the item list,
     * kept in the order the letters appear.
     */
    private List sections = new ArrayList<>();
    /**
     * Maps a letter to the position of its header row in the item list; selectSectionAtTouch
     * scrolls the list there.
     */
    private HashMap sectionPositions = new HashMap<>();
    private View rootView;
    ArrayList mRegistrations;
    RegisterListAdapter adapter;
    private int eventId;
    LinearLayout sideIndex;
    private int sideIndexHeight;
    private int itemCount;
    /**
     * Static, so every instance of this fragment shares the last touch coordinates.
     */
    private static float touchX;
    private static float touchY;
    DatabaseHelper mDatabaseHelper;
    @BindView(R.id.registrationlist_txt_checkedcount)
    TextView txtCheckIn;
    SearchView searchView;
    private int checkedCount = 0;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Resets the filter to empty each time the menu is prepared; this needs adapter, which
        // exists only after onCreateView.
        queryListener.onQueryTextChange("");
        super.onPrepareOptionsMenu(menu);

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Only rows of view type 0 open details; rows of any other type are ignored.
            if (adapter.getItemViewType(position) == 0) {
                Registration mRegistration = adapter.getItem(position);
                loadRegistrationDetails(mRegistration);
            }
        }
    };
    /**
     * Typing and submitting both filter the adapter. Submitting also drops focus from the search
     * field, and returning false leaves SearchView's default handling in place.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            AppLog.logDebug(tag, "on text chnge text: " + newText);
            adapter.filter(newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            AppLog.logDebug(tag, "on text submit text: " + query);
            adapter.filter(query);
            searchView.clearFocus();
            return false;
        }
    };

    /**
     * onScroll distances are the previous position minus the current one, so subtracting them
     * moves the stored point with the finger. For example, touchY 100 with distanceY -20 becomes
     * 120. Only a point with both coordinates non-negative selects a section.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            touchX = touchX - distanceX;
            touchY = touchY - distanceY;

            if ((touchX >= 0) && (touchY >= 0)) {
                selectSectionAtTouch();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        txtCheckIn
                .setText((IVvyScannerApplication.countCheckIns(eventId) + " " + getString(R.string.temp_checkedcount)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(Constants.KEY_EVENT, eventId);
        super.onSaveInstanceState(outState);
    }

    public void onStop() {
        super.onStop();

    }

    /**
     * Splits the side index height into itemCount equal strips and picks the strip under touchY.
     * For example, height 520 with 26 sections gives 20 px strips, so touchY 130 selects section
     * 6, the seventh letter. The strip count is the full section count, even when buildSideIndex
     * shows fewer letters. With no sections the height divides by zero to infinity, so nthSection
     * is 0 and nothing is selected.
     */
    public void selectSectionAtTouch() {
        sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        double sectionHeight = ((double) sideIndexHeight) / itemCount;
        int nthSection = (int) (RegistrationListFragment.touchY / sectionHeight);

        if (nthSection < sections.size()) {
            Object[] thisSection = (Object[]) sections.get(nthSection);
            int position = (Integer) sectionPositions.get(thisSection[0]);
            lvRegistrationList.setSelection(position);
        }
    }

    /**
     * Details receive the registration id and its own event id under the keys "registrationId" and
     * "eventCode".
     */
    public void openRegistrationDetails(Registration mData) {
        Bundle b = new Bundle();
        b.putInt("registrationId", mData.iId);
        b.putInt("eventCode", mData.iEid);
        Communicator.openRegistrationDetails(getActivity(), b);
    }

    public void loadRegistrationDetails(Registration mRegistration) {

        AppLog.logDebug(tag, "mRegistration.iId=" + mRegistration.iId);
        AppLog.logDebug(tag, "mRegistration.eId=" + mRegistration.iEid);
        Registration mData = mDatabaseHelper.getRegistration(mRegistration.iId);
        // A stored registration counts as complete when sPaid is set and sAmount is non-empty.
        // Otherwise it is fetched when the network is available, and the user gets an error dialog
        // when it is not.
        if (null != mData.sPaid && mData.sAmount.length() > 0) {
            AppLog.logDebug(tag, "registratoin found in db");
            openRegistrationDetails(mData);
        } else {
            if (LibUtils.isNetworkAvailable(getActivity())) {
                AppLog.logDebug(tag, "registration not found in db,calling service ");
                CommonWebApiCall.getRegistrationDetails(getActivity(), this, IVvyScannerApplication.getRegion(), "/api/event/",
                        String.valueOf(mData.iEid), String.valueOf(mData.iId), true);

            } else {
                showMessageDialog(
                        getString(R.string.error_header),
                        getString(R.string.err_dataispresent));

            }

        }
    }

    /**
     * Rebuilds the letter column, showing at most one letter per 20 px of height. For example, 26
     * sections at 300 px give maxView 15; gap halves from 26 to 13, the step is 26/13 = 2, and
     * letters 1, 3, …, 25 are shown (13 letters). At height 0, gap halves down to 0, the step
     * stays 1 and every letter is shown.
     */
    public void buildSideIndex() {
        sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);

        sideIndex.removeAllViews();
        itemCount = sections.size();

        if (itemCount < 1) {
            return;
        }

        // sideIndex.getHeight() / 20 is integer division, so the floor has no further effect.
        int maxView = ((int) Math.floor(sideIndex.getHeight() / 20));
        int gap = itemCount;

        // ... we have to cull the number of sections, i.e gap >
        // maxView
        while (gap > maxView) {
            gap = gap / 2;
        }

        double previousGap = 1;

        if (gap > 0) {
            previousGap = itemCount / gap;
        }

        // index counts from 1, so each read subtracts 1; a fractional step is truncated when cast.
        for (double index = 1; index <= itemCount; index += previousGap) {
            Object[] thisSection = (Object[]) sections.get(((int) index) - 1);
            String indexItem = thisSection[0].toString();
            TextView indexTextView = new TextView(getActivity());
            indexTextView.setText(indexItem);
            indexTextView.setGravity(Gravity.CENTER);
            indexTextView.setTextSize(15f);
            indexTextView
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            sideIndex.addView(indexTextView);
        }

        sideIndexHeight = sideIndex.getHeight();
        // Each touch stores the raw coordinates and selects at once, so a drag keeps scrolling the
        // list.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RegistrationListFragment.touchX = event.getX();
                RegistrationListFragment.touchY = event.getY();
                selectSectionAtTouch();
                // Consuming the touch keeps the rest of the drag coming here.
                return true;
            }
        });
    }

    @OnClick(R.id.registrationlist_btn_scan)
    public void gotoScanActivity() {

        Bundle b = new Bundle();
        // The scanner gets the host's event id under the same "eventCode" key that the event
        // details fragment uses.
        b.putInt("eventCode", ((EventHandling) getActivity()).getEventId());
        Communicator.openCapture(getActivity(), b);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setHasOptionsMenu(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabaseHelper = new DatabaseHelper(getActivity().getApplicationContext());
        if (null != savedInstanceState) {
            AppLog.logDebug(tag, "savedInstanceState=true");
            eventId = savedInstanceState.getInt(Constants.KEY_EVENT);
        } else {
            // On a fresh start the id comes from the host, cast to EventDetailsActivity; after
            // re-creation it comes from onSaveInstanceState.
            eventId = ((EventDetailsActivity) getActivity()).getEventId();
        }
        mRegistrations = mDatabaseHelper.getRegistrations(eventId);
        AppLog.logDebug(tag, "Registration count=" + mRegistrations.size());

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes only the search key; every other key is left to the next handler.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            AppLog.logDebug(tag, "search");
            return true;

        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // gestureDetector is created in onCreateView, so touches are expected only after the view
        // exists.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The passed inflater is replaced by the activity's menu inflater before the search menu
        // is inflated.
        inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_logout_search_registration, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(
                Context.SEARCH_SERVICE);

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.home_action_search_registration));
        searchView.setQueryHint(getString(R.string.hint_search_registration));
        // The search view takes its searchable configuration from the host activity's component.
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchView.clearFocus();
                }
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the search field always starts from an empty query.
                searchView.setQuery("", false);

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {

                // Returning false keeps SearchView's default close behaviour of clearing the text
                // and collapsing.
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_registrationlist,
                container, false);

        AppLog.logDebug(tag, "attendees");

        ButterKnife.bind(this, rootView);

        ((TextView) rootView.findViewById(R.id.registrationlist_txt_checkedcount))
                .setText((checkedCount + " " + getString(R.string.temp_checkedcount)));
        gestureDetector = new GestureDetector(getActivity(),
                new SideIndexGestureListener());
        ArrayList items = new ArrayList();
        // A view made again for this fragment groups afresh.
        sections.clear();
        sectionPositions.clear();
        Pattern digitPattern = Pattern.compile("[0-9]");
        String previousLetter = null;
        Object[] tempObjArray = null;
        int section = 0;
        // Walks the registrations in their loaded order, adding a header row when the first letter
        // changes. For example, Anna, Adam, Ben and 3D give items [A, Anna, Adam, B, Ben, #, 3D],
        // sections {A,0,2}, {B,3,4} and {#,5,6}, and positions A→0, B→3 and #→5. A letter that
        // appears again after another letter starts a new section and overwrites its position.
        for (Registration sItemData : (ArrayList<Registration>) mRegistrations) {
            // An empty first name makes substring throw StringIndexOutOfBoundsException; any
            // single digit is grouped under "#".
            String ch = sItemData.sFirstname.substring(0, 1).toUpperCase(Locale.US);
            if (digitPattern.matcher(ch).matches()) {
                ch = "#";
            }
            // Get the first letter of the stored model
            // here convert the ch to capital letter if needed

            if ((previousLetter != null) && (!ch.equals(previousLetter))) {
                // Create a new section object if the section does'nt match
                // the previous one
                tempObjArray = new Object[3];
                // items.size() is the index the new header will take, so the closing section ends
                // one row before it.
                int tempPos = items.size();
                tempObjArray[0] = previousLetter.toUpperCase(Locale.UK);// section letter
                tempObjArray[1] = section;// section start
                tempObjArray[2] = tempPos - 1;// section ends
                sections.add(tempObjArray);
                section = tempPos;
            }

            if (!ch.equals(previousLetter)) {
                // create a new model with just name property set to the ch itself
                // and set the isSection to true
                // so that it shall be rendered differently when put in listview
                items.add(new Registration(ch, true));
                sectionPositions.put(ch, section);
            }

            items.add(sItemData);
            previousLetter = ch;
        }

        // The last section is never closed inside the loop, so it is added here; an empty list
        // adds no section and the index stays empty.
        if (previousLetter != null) {
            // Save the last section
            tempObjArray = new Object[3];
            tempObjArray[0] = previousLetter.toUpperCase(Locale.UK);
            tempObjArray[1] = section;
            tempObjArray[2] = items.size() - 1;
            sections.add(tempObjArray);
        }
        // The adapter gets both the plain registrations and the list with header rows built above.
        adapter = new RegisterListAdapter(getActivity(),
                mRegistrations, items);
        lvRegistrationList.setAdapter(adapter);
        lvRegistrationList.setOnItemClickListener(itemClickListener);
        // The inflated view has not been laid out yet, so buildSideIndex reads a height of 0 here
        // and shows every letter.
        buildSideIndex();
        return rootView;
    }

    /**
     * Only request code 809 is handled. The registration is saved under the host's event id before
     * its details open. A parse error is printed, the background dialog dismissed and the user told.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        AppLog.logError(tag, "response =>" + response);
        if (requestCode == 809) {
            try {
                RegistrationDetailsResponse mResponse = IVvyScannerApplication
                        .getInstance()
                        .getSerializer()
                        .read(RegistrationDetailsResponse.class,
                                IVvyScannerApplication.getInstance().getReader(response),
                                false);
                // The shared reader is reset on the success path as well as in the catch block, so
                // the next parse starts fresh either way.
                IVvyScannerApplication.getInstance().resetReader();
                Registration mRegistration = mResponse.mRegistration;
                mDatabaseHelper.saveRegistration(mRegistration, ((EventDetailsActivity) getActivity()).getEventId());

                openRegistrationDetails(mRegistration);

            } catch (Exception e) {
                e.printStackTrace();
                IVvyScannerApplication.getInstance().resetReader();
                LibUtils.dismissBackgroundDialog();
                showMessageDialog(getString(R.string.error_header), getString(R.string.err_details));
            }
        }

    }

    /**
     * A failed request leaves the screen as it is; no dialog is dismissed and no message is shown.
     */
    @Override
    public void onFailure(int requestCode) {

    }
}
