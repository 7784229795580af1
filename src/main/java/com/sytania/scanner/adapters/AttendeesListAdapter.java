/*
 * List adapter for attendee rows mixed with section header rows, with a search on first and last
 * names. The constructor keeps its own copy of the items as the master list and displays the
 * caller's list directly, so filter rewrites the caller's list in place from that copy. Header
 * rows show headerChar. Attendee rows show the full name, the email or a guest string, and an
 * attended icon.
 */
package com.sytania.scanner.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytania.scanner.R;
import com.sytania.scanner.httpmodel.AttendeeMain;
import com.sytania.scanner.utils.AppLog;

import java.util.ArrayList;
import java.util.Locale;

public class AttendeesListAdapter extends BaseAdapter {

	private ArrayList allItems;
	private ArrayList visibleItems;
	private Activity activity;
	String logTag = AttendeesListAdapter.class.getSimpleName();

	/**
	 * The caller's list becomes visibleItems itself, so each later filter call clears and refills
	 * that same list object.
	 */
	public AttendeesListAdapter(Activity activity, ArrayList values, ArrayList items) {
		this.activity = activity;
		this.allItems = new ArrayList();
		allItems.addAll(items);
		this.visibleItems = items;
	}

	public void filter(final String text) {
				// Clear the filter list
				String inputText = text.toLowerCase(Locale.US);

				visibleItems.clear();

				// An empty query restores every item, section headers included, in their original
				// order.
				if (inputText.isEmpty()) {
					visibleItems.addAll(allItems);
				} else {
					ArrayList<AttendeeMain> filteredList = new ArrayList<AttendeeMain>();
					for (AttendeeMain p : (ArrayList<AttendeeMain>) allItems) {
						// A non-empty query skips every header, so filtered results hold only
						// attendees. For example, "AN" becomes "an" and matches any first or last
						// name that contains it.
						if (!p.isSection) {
							// Non-header items need non-null sFirstname and sLastname, or this
							// line throws.
							if (p.sFirstname.toLowerCase(Locale.US).contains(inputText)
									|| p.sLastname.toLowerCase(Locale.US).contains(inputText)) {
								filteredList.add(p);
							}
						}
					}
					visibleItems.addAll(filteredList);
				}
				notifyDataSetChanged();

	}

	@Override
	public AttendeeMain getItem(int position) {
		return (AttendeeMain) this.visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	/**
	 * 1 marks a header and 0 an attendee. Both values must stay below getViewTypeCount, which is
	 * 2, so the list recycles views only between rows of the same type.
	 */
	@Override
	public int getItemViewType(int position) {
		AttendeeMain item = getItem(position);
		if (item.isSection) {
			return 1;
		} else {

			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		// Because recycling follows the view type, a reused convertView here always has the
		// attendee layout, never the header one.
		if (getItemViewType(position) == 0) {
			rowView = convertView;

			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.adapter_attendees, parent, false);
			}
			AttendeeMain data = getItem(position);

			TextView attendeesName = (TextView) rowView.findViewById(R.id.attendees_txt_name);
			attendeesName.setText(data.sFirstname + " " + data.sLastname);

			TextView attendeesEmail = (TextView) rowView.findViewById(R.id.attendees_txt_email);
			// A null or empty email shows the guest string resource instead.
			if (data.sEmail != null && !data.sEmail.equals("")) {
				attendeesEmail.setText(data.sEmail);
			} else {
					AppLog.logDebug(logTag, "email is null"+data.sFirstname + " " + data.sLastname);
				attendeesEmail.setText(activity.getString(R.string.geust));

			}
			ImageView hasAttendedImg = (ImageView) rowView.findViewById(R.id.attendees_chk_hasAttended);

			// sHasAttended is compared as text: only "true" shows the check icon, and values such
			// as "false" or "1" show the other icon.
			if (data.sHasAttended.equals("true")) {
				hasAttendedImg.setImageResource(R.drawable.ic_profile_check);
			} else {
				hasAttendedImg.setImageResource(R.drawable.ic_profile_g);
			}
		} else {
			rowView = convertView;

			if (rowView == null) {
				LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				rowView = mInflater.inflate(R.layout.section_header, parent, false);
			}
			AttendeeMain sectionItem = getItem(position);
			TextView tx = ((TextView) rowView.findViewById(R.id.section_txt));
			tx.setText(sectionItem.headerChar);

		}

		return rowView;
	}

}
