/*
 * Expandable list adapter that groups sessions under session types, with a search on session
 * names. It works like the event list adapter, but reports changes to a listener passed into the
 * constructor instead of casting the Context. filter rebuilds the visible groups from the caller's
 * master list, creating new SessionType groups that hold only the matching sessions and leaving
 * out groups with no match. Group rows show the type name and an expanded or collapsed indicator;
 * child rows show the session name and start.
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
import com.sytania.scanner.httpmodel.Session;
import com.sytania.scanner.httpmodel.SessionType;

import java.util.ArrayList;

public class SessionListAdapter extends BaseExpandableListAdapter {
	private Context context;
	ArrayList allTypes;
	ArrayList visibleTypes;
	EventListAdapter.AdapterNotifyListener notifyListener;

	String logTag = SessionListAdapter.class.getSimpleName();

	public SessionListAdapter(Context context, ArrayList sessionTypes,
			EventListAdapter.AdapterNotifyListener notifyListener) {
		this.context = context;
		// notifyListener must be non-null, because notifyDataSetChanged calls it on every change,
		// including each filter.
		this.notifyListener=notifyListener;
		

		// The caller's list is kept as the master list without copying, so the caller's own edits
		// show after the next empty-query filter.
		this.allTypes = sessionTypes;

		visibleTypes = new ArrayList();
		// A separate shallow copy, so clearing visibleTypes in filter never empties allTypes.
		visibleTypes.addAll(sessionTypes);
	}

	public void filter(String text) {
		// Clear the filter list
		String inputText = text.toLowerCase();

		visibleTypes.clear();

		// An empty query restores the original SessionType objects. Otherwise,
		// Workshops{"Intro","Advanced"} and Talks{"Keynote"} with query "INTRO" become one new
		// group, Workshops{"Intro"}.
		if (inputText.isEmpty()) {
			visibleTypes.addAll(allTypes);
		} else {
			for (SessionType p : (ArrayList<SessionType>) allTypes) {
				ArrayList<Session> allSessions = p.getSessionList();
				ArrayList<Session> filteredList = new ArrayList<Session>();
				for (Session session : allSessions) {
					// Every session's sName must be non-null, or this line throws.
					if (session.sName.toLowerCase().contains(inputText)) {
						filteredList.add(session);
					}
				}
				if (filteredList.size() > 0) {
					SessionType eType = new SessionType(p.getName(), filteredList);
					visibleTypes.add(eType);
				}
			}

		}
		notifyDataSetChanged();

	}

	@Override
	public Session getChild(int groupPosition, int childPosition) {
		SessionType eType = (SessionType) this.visibleTypes.get(groupPosition);
		return eType.getSessionList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions in the visible lists, so they shift after a filter; hasStableIds
		// reports false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		SessionType eType = (SessionType) this.visibleTypes.get(groupPosition);
		Session sess = eType.getSessionList().get(childPosition);

		View childView = convertView;

		if (childView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the layout params on the XML root are ignored.
			childView = inflater.inflate(R.layout.adapter_session_child, null);
		}

		TextView sessionName = (TextView) childView
				.findViewById(R.id.session_list_txt_sessionname);
		sessionName.setText(sess.sName);

		TextView sessionDate = (TextView) childView
				.findViewById(R.id.session_list_txt_sessiondate);
		sessionDate.setText(sess.sStart);

		return childView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		SessionType eType = (SessionType) this.visibleTypes.get(groupPosition);
		return eType.getSessionList().size();
	}

	@Override
	public SessionType getGroup(int groupPosition) {
		return (SessionType) this.visibleTypes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.visibleTypes.size();
	}

	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Called after the base notification, so the listener hears about every data change,
		// filter results included.
		notifyListener.onDataChanged();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SessionType eType = (SessionType) this.visibleTypes.get(groupPosition);
		String sessionTypeText = eType.getName();

		View groupView = convertView;

		if (groupView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Also inflated with no parent, so the root's layout params are dropped here as well.
			groupView = infalInflater.inflate(R.layout.adapter_session_parent,
					null);
		}

		TextView sessionType = (TextView) groupView
				.findViewById(R.id.session_list_txt_sessiontype);
		sessionType.setText(sessionTypeText);

		ImageView image = (ImageView) groupView
				.findViewById(R.id.session_list_img_indicator);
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

		// Returning true lets clicks on session rows reach the child click listener.
		return true;
	}


}
