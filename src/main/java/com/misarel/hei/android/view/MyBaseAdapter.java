/*
 * Supplies the rows of the country list in the phone login dialog, one row per HeCountryInfo,
 * showing its name and its calling code with a leading plus sign. It keeps a reference to the list
 * it is given, so row positions match the caller's list indices, and it reuses row views through a
 * holder stored in each view's tag.
 */
package com.misarel.hei.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.core.R;

import java.util.List;

public class MyBaseAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<HeCountryInfo> list;

	public MyBaseAdapter(Context context, List<HeCountryInfo> list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, since entries carry no other key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when the ListView offers no recycled view. The holder caches both
		// TextViews in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.he_login_lv_country,
					null, false);
			viewHolder = new ViewHolder();
			viewHolder.mCountryName = (TextView) convertView
					.findViewById(R.id.he_login_tv_country);
			viewHolder.mCountryCode = (TextView) convertView
					.findViewById(R.id.he_login_tv_countrycode);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HeCountryInfo heCountryInfo = list.get(position);
		viewHolder.mCountryName.setText(heCountryInfo.getCountryName());
		viewHolder.mCountryCode.setText("+" + heCountryInfo.getCountryCode());
		return convertView;
	}

	class ViewHolder {
		TextView mCountryCode;
		TextView mCountryName;
	}
}
