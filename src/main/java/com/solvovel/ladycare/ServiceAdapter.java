/*
 * Adapts a JSON list of services or categories into tiles one third of the parent's width and one
 * quarter of its height, each with a name and an icon. The services flag picks which JSON keys
 * HandleSpinner reads. A tap marks the item in HandleSpinner and passes its id and name, joined by
 * "&&", to the activity's receiveResponse with id 2.
 */
package com.solvovel.ladycare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ServiceAdapter extends BaseAdapter {

	private HandleSpinner arrays;

	private ReceiverActivity activity;

	ServiceAdapter(String json, ReceiverActivity act, boolean services) {
		activity = act;
		arrays = new HandleSpinner();
		try {
			if (services)
				arrays.adapt(json, "sc_id", "sc_name", "full_icon_path",
						"sc_lastupdate");
			else
				arrays.adapt(json, "category_id", "category_name",
						"icon_full_path", "sc_lastupdate");
		} catch (Exception exc) {
			Functions.error(act, "ServiceAdapter", "87", exc.getMessage());
		}
	}

	@Override
	public int getCount() {
		return arrays.getcount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// If inflating fails, the error is reported and null is returned.
		LinearLayout itemView = null;
		try {
			itemView = (LinearLayout) activity.getLayoutInflater()
					.inflate(R.layout.serviceitem, parent, false);

			itemView.setLayoutParams(new AbsListView.LayoutParams(
					parent.getWidth() / 3, parent.getHeight() / 4, 17));

			((TextView) itemView.findViewById(R.id.name))
					.setText(arrays.getname(position));
			((TextView) itemView.findViewById(R.id.name)).setSelected(true);
			LoadImage(arrays.getLogo(position), arrays.getPP(position),
					(ImageView) itemView.findViewById(R.id.logo), activity);
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					arrays.setSelected(position);
					arrays.clicked(position);
					activity.receiveResponse(arrays.getId() + "&&"
							+ arrays.getname(position), 2);
				}
			});
			return itemView;
		} catch (Exception exc) {
			Functions.error(activity, "ServiceAdapter", "88", exc.getMessage());
			return itemView;
		}
	}

	/**
	 * The request is kept as the view's tag because Picasso holds targets only weakly. The network
	 * is used only when ImgRequest did not find the image locally; the policies skip reading from
	 * and writing to Picasso's cache, and the error drawable shows on failure.
	 */
	private void LoadImage(String url, String path, ImageView logo,
			Context context) {
		ImgRequest imReq = new ImgRequest(url, context, logo, path);
		logo.setTag(imReq);
		if (!imReq.fromlocal) {
			Picasso.with(context).load(url)
					.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
					.placeholder(null).error(R.drawable.error).into(imReq);
		}
	}
}
