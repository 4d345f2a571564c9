/*
 * Shows one row for each finished download in activity.adList, with the entry's file name and two
 * buttons. The adapter keeps no copy of the map, so every lookup reads adList afresh and the rows
 * follow its current contents. A tap comes back to onClick, where the button's id chooses the
 * action and its tag holds the download's key.
 */
package com.beltenix.adlib_android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenix.download.AdEntry;

import java.util.Arrays;

/**
 * Rows of the install manager: one per finished download in activity.adList (keyed by _id), with
 * its app name, an install button and a delete button.
 */
final class AdAdapter extends BaseAdapter implements View.OnClickListener {
	private static final int OPEN = 1;
	private static final int DELETE = 2;
	private AdActivity activity;
	private Context context;

	AdAdapter(AdActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Sorting on every call gives a position the same meaning in getItem, getItemId and getView:
	 * keys {7, 3} always map position 0 to 3. The keys must be Integers, because getItemId and
	 * getView cast them.
	 */
	private Object[] keys() {
		Object[] keys = activity.adList.keySet().toArray();
		Arrays.sort(keys);
		return keys;
	}

	@Override
	public final int getCount() {
		return activity.adList.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.adList.get(keys()[position]);
	}

	@Override
	public final long getItemId(int position) {
		return ((Integer) keys()[position]).longValue();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Integer key = (Integer) keys()[position];
		// Rows are built new on each call and convertView is not reused, so no row keeps a stale
		// key.
		LinearLayout row = new LinearLayout(context);
		TextView name = new TextView(context);
		name.setText(((AdEntry) activity.adList.get(key)).fileName);
		row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		row.addView(button("\u5b89\u88c5", OPEN, key));
		row.addView(button("\u5220\u9664", DELETE, key));
		return row;
	}

	private Button button(String text, int id, Integer key) {
		Button button = new Button(context);
		button.setText(text);
		button.setId(id);
		button.setTag(key);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public final void onClick(View v) {
		int key = ((Integer) v.getTag()).intValue();
		// Every button that is not OPEN counts as DELETE, so a row has no third action.
		if (v.getId() == OPEN) {
			activity.openDownload(key);
		} else {
			activity.confirmDelete(key);
		}
	}
}
