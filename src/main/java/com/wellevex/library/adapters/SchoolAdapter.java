/*
 * Shows a list of school names, one TextView per entry from school_item, inflating a new view on
 * every call and ignoring convertView. getItem returns null and getItemId returns 0, so a click
 * handler must use the position to look up the name.
 */
package com.wellevex.library.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.library.R;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {
    private final List<String> schoollist;
    private final Context context;

    public SchoolAdapter(Context context,List<String> schoollist) {
        this.schoollist = schoollist;
        this.context = context;
    }

    public int getCount() {
        return schoollist.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * The local variable name aside, each entry is a school name placed in school_list_item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        String room = schoollist.get(position);
        View view = View.inflate(context, R.layout.school_item,null);
        TextView tv_room = (TextView) view.findViewById(R.id.school_list_item);
        tv_room.setText(room);
        return view;
    }
}
