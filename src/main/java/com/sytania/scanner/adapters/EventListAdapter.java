/*
 * Expandable list adapter that groups events under event types, with a search on titles. It keeps
 * the caller's list of types as the master list and a separate visible copy. filter rebuilds the
 * visible list, creating new EventType groups that hold only the matching events and leaving out
 * groups with no match. Group rows show the type name and an expanded or collapsed indicator;
 * child rows show the title and start. Each notifyDataSetChanged call also notifies the host
 * Context, which must implement AdapterNotifyListener.
 */
package com.sytania.scanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytania.scanner.R;
import com.sytania.scanner.httpmodel.Event;
import com.sytania.scanner.httpmodel.EventType;

import java.util.ArrayList;

public class EventListAdapter extends BaseExpandableListAdapter {
	private Context context;
	ArrayList allTypes;
	ArrayList visibleTypes;
	String logTag = EventListAdapter.class.getSimpleName();

	public EventListAdapter(Context context, ArrayList allTypes) {
		this.context = context;
		// The caller's list is kept as is, not copied, so changes the caller makes to it show
		// after the next empty-query filter.
		this.allTypes = allTypes;

		visibleTypes = new ArrayList();
		// visibleTypes starts as a separate shallow copy, so clearing it in filter leaves allTypes
		// intact.
		visibleTypes.addAll(allTypes);
	}

	public void filter(String text) {
		// Clear the filter list
		String inputText = text.toLowerCase();

		visibleTypes.clear();

		// An empty query restores the original EventType objects. A non-empty query builds new
		// ones: types A{"Gala","Expo"} and B{"Dinner"} with query "EX" give a single new group
		// A{"Expo"}.
		if (inputText.isEmpty()) {
			visibleTypes.addAll(allTypes);
		} else {
			for (EventType p : (ArrayList<EventType>) allTypes) {
				ArrayList<Event> allEvents = p.getEventList();
				ArrayList<Event> filteredList = new ArrayList<Event>();
				for (Event event : allEvents) {
					// Every event's sTitle must be non-null, or this line throws.
					if (event.sTitle.toLowerCase().contains(inputText)) {
						filteredList.add(event);
					}
				}
				if (filteredList.size() > 0) {
					EventType eType = new EventType(p.getName(), filteredList);
					visibleTypes.add(eType);
				}
			}

		}
		notifyDataSetChanged();

	}

	@Override
	public Event getChild(int groupPosition, int childPosition) {
		EventType eType = (EventType) this.visibleTypes
				.get(groupPosition);
		return eType.getEventList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the visible lists, so they change after a filter; hasStableIds
		// returns false to match.
		return childPosition;
	}
 
  @Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		EventType eType = (EventType) this.visibleTypes
				.get(groupPosition);
		Event event = eType.getEventList().get(childPosition);
		View childView = convertView;

		
		if (childView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The view is inflated with a null parent, so the layout params on the XML root are
			// not applied.
			childView = inflater.inflate(R.layout.adapter_home_child, null);
		}

		TextView eventName = (TextView) childView
				.findViewById(R.id.home_list_txt_eventname);
		eventName.setText(event.sTitle);
		
		TextView eventDate = (TextView) childView
				.findViewById(R.id.home_list_txt_eventdate);
		eventDate.setText(event.sStart);

		return childView;
	}
 
	@Override
	public int getChildrenCount(int groupPosition) {
		EventType eType = (EventType) this.visibleTypes
				.get(groupPosition);
		return eType.getEventList().size();
	}
 
	@Override
	public EventType getGroup(int groupPosition) {
		return (EventType) this.visibleTypes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.visibleTypes.size();
	}

	public interface AdapterNotifyListener {
		void onDataChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The cast happens on every notification, so a Context that does not implement
		// AdapterNotifyListener throws ClassCastException the first time filter runs.
		AdapterNotifyListener listener = (AdapterNotifyListener) context;
		listener.onDataChanged();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		EventType eType = (EventType) this.visibleTypes
				.get(groupPosition);
		 
		View groupView = convertView;

		if (groupView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Also inflated without a parent, so the layout params on the root are not applied.
			groupView = infalInflater.inflate(R.layout.adapter_home_parent, null);
		}

		TextView eventType = (TextView) groupView
				.findViewById(R.id.home_list_txt_eventtype);
		eventType.setText(eType.getName());

		ImageView image = (ImageView) groupView.findViewById(R.id.home_list_img_indicator);
		// indicator drawable for expanded / collapsed state
		if (isExpanded)
			image.setImageResource(R.drawable.ic_group_expanded);
		else
			image.setImageResource(R.drawable.ic_group_collapsed);

		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Returning true lets child rows receive clicks.
		return true;
	}

}
