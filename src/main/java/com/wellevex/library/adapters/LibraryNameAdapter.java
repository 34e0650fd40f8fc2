/*
 * Adapts a list of library names to simple text rows, one per name, inflating a fresh row for each
 * position. The row count is the list size, so an empty list shows nothing.
 */
package com.wellevex.library.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.library.R;

import java.util.List;

public class LibraryNameAdapter extends BaseAdapter {
	private final List<String> LibraryName_list;
	private final Context context;

	public LibraryNameAdapter(Context context, List<String> LibraryName_list) {
		this.LibraryName_list = LibraryName_list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return LibraryName_list.size();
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
		String libraryname = LibraryName_list.get(position);
		// convertView is ignored and each row is inflated anew.
		convertView = View.inflate(context, R.layout.libraryname_item, null);
		TextView tv_room = (TextView) convertView
				.findViewById(R.id.libraryname_tv);
		tv_room.setText(libraryname);
		return convertView;
	}
}
