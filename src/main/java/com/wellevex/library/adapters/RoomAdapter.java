/*
 * Shows a list of room names, one TextView per entry, inflating a new room_item view on every call
 * instead of reusing convertView. getItem returns null and getItemId returns 0, so callers can
 * only identify a row by its position.
 */
package com.wellevex.library.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.library.R;

import java.util.List;

public class RoomAdapter extends BaseAdapter{
    private final List<String> roomlist;
    private final Context context;

    public RoomAdapter(Context context, List<String> roomlist) {
        this.roomlist = roomlist;
        this.context = context;
    }
    public int getCount() {
        return roomlist.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds the row without a parent, so the layout's root layout parameters are not applied.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        String room = roomlist.get(position);
        View view = View.inflate(context, R.layout.room_item,null);
        TextView tv_room = (TextView) view.findViewById(R.id.room);
        tv_room.setText(room);
        return view;
    }
}
