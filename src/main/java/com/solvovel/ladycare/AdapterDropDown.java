/*
 * Spinner adapter that draws a list of plain strings. Position 0 is drawn in the hint colour as
 * the prompt entry. The closed spinner uses the spinneritemselected layout, and the open list uses
 * spinneritem rows with a minimum height taken from the rowheight dimension.
 */
package com.solvovel.ladycare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterDropDown extends BaseAdapter implements SpinnerAdapter {

	/**
	 * Entry 0 is the hint label, so real choices start at index 1.
	 */
	private ArrayList<String> names;
	private Context context;
	private LayoutInflater vi;

	AdapterDropDown(Context context, ArrayList<String> names) {
		this.names = names;
		this.context = context;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int i) {
		// No item object or id is given out; callers work from the selected position.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null)
			v = vi.inflate(R.layout.spinneritemselected, null);

		((TextView) v.findViewById(R.id.name)).setText(names.get(pos));

		// The first entry is the hint
		if (pos == 0)
			((TextView) v.findViewById(R.id.name)).setTextColor(context.getResources().getColor(R.color.hint));

		return v;
	}

	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null)
			v = vi.inflate(R.layout.spinneritem, null);

		// Every drop-down row is at least rowheight tall, even when its text is short.
		v.setMinimumHeight((int) context.getResources().getDimension(R.dimen.rowheight));

		((TextView) v.findViewById(R.id.name)).setText(names.get(pos));

		// Both colours are set here, so a recycled row that once showed the hint does not keep the
		// hint colour.
		if (pos == 0)
			((TextView) v.findViewById(R.id.name)).setTextColor(context.getResources().getColor(R.color.hint));
		else
			((TextView) v.findViewById(R.id.name)).setTextColor(context.getResources().getColor(R.color.colorPrimary));

		return v;
	}
}
