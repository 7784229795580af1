/*
 * List adapter for registration rows mixed with section header rows, with a search on first and
 * last names. Like the attendee adapter, it copies the caller's list as the master list and
 * displays the caller's list directly, so filter rewrites that list in place. Header rows show
 * headerChar; registration rows show the full name and "# " followed by the id.
 */
package com.sytania.scanner.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytania.scanner.R;
import com.sytania.scanner.httpmodel.Registration;

import java.util.ArrayList;
import java.util.Locale;

public class RegisterListAdapter extends BaseAdapter {

	private ArrayList allItems;
	private ArrayList visibleItems;
	private Activity activity;

	/**
	 * The caller's list object becomes visibleItems, so every filter call clears and refills it.
	 */
	public RegisterListAdapter(Activity activity, ArrayList values, ArrayList items) {
		this.activity = activity;
		this.allItems = new ArrayList();
		allItems.addAll(items);
		this.visibleItems = items;
	}

	public void filter(String text) {
		// Clear the filter list
		String inputText = text.toLowerCase(Locale.US);
		visibleItems.clear();

		// An empty query restores all items, headers included. Any other query keeps only
		// non-header registrations whose first or last name contains it, so headers never appear
		// in the filtered results.
		if (inputText.isEmpty()) {
			visibleItems.addAll(allItems);
		} else {
			ArrayList<Registration> filteredList = new ArrayList<Registration>();
			for (Registration p : (ArrayList<Registration>) allItems) {
				if (!p.isSection) {
					// Non-header registrations need non-null first and last names, or this line
					// throws.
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
	public Registration getItem(int position) {
		return (Registration) visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// 1 marks a header and 0 a registration. Both must stay below the view type count of 2, so
		// recycled rows keep the right layout.
		Registration item = getItem(position);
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
		// Recycling follows the view type, so a non-null convertView here already has the
		// registration layout.
		if (getItemViewType(position) == 0) {
			rowView = convertView;

			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.adapter_registration, parent, false);
			}
			Registration registration = getItem(position);

			TextView registrationName = (TextView) rowView.findViewById(R.id.registation_txt_name);
			registrationName.setText(registration.sFirstname + " " + registration.sLastname);

			TextView registrationNumber = (TextView) rowView.findViewById(R.id.registation_txt_phone);
			// An iId of 42 shows as "# 42".
			registrationNumber.setText("# " + registration.iId);

		} else {
			rowView = convertView;

			if (rowView == null) {
				LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				rowView = mInflater.inflate(R.layout.section_header, parent, false);
			}
			Registration sectionItem = getItem(position);
			TextView tx = ((TextView) rowView.findViewById(R.id.section_txt));
			tx.setText(sectionItem.headerChar);

		}

		return rowView;
	}

}
