/*
 * Adapts a list of floor names to rows. The row at the index given as selected gets a white
 * background, and any other index leaves rows unmarked.
 */
package com.wellevex.library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.library.R;

import java.util.List;

public class FloorAdapter extends BaseAdapter {
	private List<String> floorlist;
	private Context context;
	private int selected;

	public FloorAdapter(Context context, List<String> floorlist, int selected) {
		this.floorlist = floorlist;
		this.context = context;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return floorlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String floor = floorlist.get(position);
		// Inflates a new row on every call instead of reusing convertView, so a white background
		// never carries over to another position.
		convertView = View.inflate(context, R.layout.flooritem, null);
		if (position == selected) {
			convertView.setBackgroundColor(Color.WHITE);
		}
		TextView tv_floor = (TextView) convertView.findViewById(R.id.floor);
		tv_floor.setText(floor);
		return convertView;
	}
}
