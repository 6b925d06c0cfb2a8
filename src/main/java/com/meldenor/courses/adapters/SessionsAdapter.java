/*
 * Lists past sessions from an in-memory list that setList replaces wholesale. getView inflates a
 * row with a view holder once and reuses it afterwards. Each row shows a number, date, percent and
 * elapsed time. Enabled states and colors depend on the session's best and worst flags and on
 * whether it scored 100%.
 */
package com.meldenor.courses.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.courses.R;
import com.meldenor.courses.db.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionsAdapter extends BaseAdapter {
	
	private final Context context;
	private final List<Session> sessionList;
	
	private final int primaryColor;
	private final int secondaryColor;
	
	public SessionsAdapter(Context context) {
		this.sessionList = new ArrayList<Session>();
		this.context = context;
		this.primaryColor = context.getResources().getColor(R.color.text_primary);
		this.secondaryColor = context.getResources().getColor(R.color.text_secondary);
	}
	
	@Override
	public int getCount() {
		return sessionList.size();
	}

	@Override
	public Object getItem(int position) {
		return sessionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return sessionList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.li_session, parent, false);
			
			holder = new ViewHolder();
			holder.number_TV = (TextView)convertView.findViewById(R.id.number_TV);
			holder.date_TV = (TextView)convertView.findViewById(R.id.date_TV);
			holder.percent_TV = (TextView)convertView.findViewById(R.id.percent_TV);
			holder.time_TV = (TextView)convertView.findViewById(R.id.time_TV);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Session session = sessionList.get(position);
		
		// Numbering counts down from the list size, so with 5 sessions position 0 shows "5" and
		// position 4 shows "1".
		holder.number_TV.setText(String.valueOf(getCount() - position));
		holder.date_TV.setText(DateUtils.formatDateTime(context, session.date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
		holder.percent_TV.setText(session.percent + "%");
		// totalTime is divided by 1000 to get seconds for formatElapsedTime, so 95000 gives
		// "01:35".
		holder.time_TV.setText(DateUtils.formatElapsedTime(session.totalTime/1000));
		
		holder.number_TV.setEnabled(session.isFirstBest);
		holder.date_TV.setEnabled(false);
		holder.percent_TV.setEnabled(session.isFirstBest || session.isFirstWorst);
		// The time is enabled on the first row, or on a first-best session that scored 100%.
		holder.time_TV.setEnabled( position == 0 || (session.isFirstBest && session.percent == 100) );
		
		// Both branches set every color and the background, so a recycled row never keeps the look
		// of a previous session.
		if(session.percent == 100) {
			holder.number_TV.setTextColor(primaryColor);
			holder.date_TV.setTextColor(primaryColor);
			holder.percent_TV.setTextColor(primaryColor);
			holder.time_TV.setTextColor(primaryColor);
			convertView.setBackgroundResource(R.color.bg_secondary);
		} else {
			holder.number_TV.setTextColor(secondaryColor);
			holder.date_TV.setTextColor(secondaryColor);
			holder.percent_TV.setTextColor(secondaryColor);
			holder.time_TV.setTextColor(secondaryColor);
			convertView.setBackgroundResource(android.R.color.transparent);
		}

		return convertView;
	}
	
	public void setList(List<Session> list) {
		sessionList.clear();
		sessionList.addAll(list);
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		public TextView number_TV;
		public TextView date_TV;
		public TextView percent_TV;
		public TextView time_TV;
	}
}
