/*
 * Shows each interest as a checkbox and ticks those already in checked_list. The caller's
 * checked_list is mutated in place as boxes change, so it always reflects the current selection.
 * No more than five entries can be added.
 */
package com.wellevex.library.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.wellevex.library.R;

import java.util.HashMap;
import java.util.List;

public class InterestingAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {
	private Activity activity;
	private List<String> interesting_list;
	private List<String> checked_list;
	HashMap<Integer, Boolean> state = null;

	public InterestingAdapter(Activity activity, List<String> interesting_list,
			List<String> checked_list) {
		super();
		this.activity = activity;
		this.interesting_list = interesting_list;
		this.checked_list = checked_list;
	}

	@Override
	public int getCount() {
		return interesting_list.size();
	}

	@Override
	public Object getItem(int position) {
		return interesting_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = activity.getLayoutInflater().inflate(
				R.layout.interesting_item, parent, false);
		CheckBox checkbox = (CheckBox) convertView
				.findViewById(R.id.interesting_item_checkbox);
		checkbox.setText(interesting_list.get(position));
		// Matches the box label against every checked entry.
		if (checked_list.size() > 0) {
			for (int i = 0; i < checked_list.size(); i++) {
				if (checkbox.getText().equals(checked_list.get(i))) {
					checkbox.setChecked(true);
				}
			}
		}
		// The listener is attached only after the initial setChecked, so pre-ticking a box does
		// not add its label to checked_list a second time.
		checkbox.setOnCheckedChangeListener(this);
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.isChecked()) {
			// With five labels already stored, a sixth tick is undone. setChecked(false) re-enters
			// this method in the unchecked branch, and the remove there finds no matching label.
			if (checked_list.size() < 5) {
				checked_list.add(buttonView.getText().toString());
			} else {
				buttonView.setChecked(false);
				Toast toast = Toast.makeText(activity, "选择超出上限", Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			// Removes the first entry equal to the label.
			checked_list.remove(buttonView.getText().toString());
		}

	}
}
