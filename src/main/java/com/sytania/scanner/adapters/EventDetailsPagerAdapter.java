/*
 * Supplies the four pages of the event details pager: event details at index 0, and the attendee,
 * registration and session lists at the indexes held in Constants. FragmentStatePagerAdapter calls
 * getItem to create each page and may destroy and recreate pages later.
 */
package com.sytania.scanner.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.view.fragment.AttendeesListFragment;
import com.sytania.scanner.view.fragment.EventDetailsFragment;
import com.sytania.scanner.view.fragment.RegistrationListFragment;
import com.sytania.scanner.view.fragment.SessionListFragment;

public class EventDetailsPagerAdapter extends FragmentStatePagerAdapter {

	private FragmentManager fragmentManager;

	public EventDetailsPagerAdapter(FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
	}

	@Override
	public Fragment getItem(int index) {

		Fragment fragment = null;

		switch (index) {
		case 0:
			fragment = new EventDetailsFragment();
			break;
		case Constants.LIST_ATTENDEES:
			Bundle bundel = new Bundle();
			// The flag goes in the arguments Bundle, so the fragment can still read it after the
			// framework recreates it.
			bundel.putBoolean("isSessionAttendees", false);
			fragment = new AttendeesListFragment();
			fragment.setArguments(bundel);
			break;
		case Constants.LIST_REGISTRATIONS:
			fragment = new RegistrationListFragment();
			break;
		case Constants.LIST_SESSIONS:
			fragment = new SessionListFragment();
			break;
		}

		// An index that matches no case returns null.
		return fragment;
	}

	@Override
	public int getCount() {
		// This count must match the cases handled in getItem; a larger count would ask for an
		// index that returns null.
		return 4;
	}

}
