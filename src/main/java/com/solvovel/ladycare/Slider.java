/*
 * Shows one image at a time from a list of URLs, moved by next and previous buttons or by a
 * horizontal fling on the image. setImages must run after onCreateView because it uses the
 * inflated view. It fills the list from JSON, moves the row marked bg_selected to the front, and
 * shows index 0, or a placeholder drawable when the list is empty. loadimg keeps current and the
 * buttons' visibility in step with the shown index.
 */
package com.solvovel.ladycare;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;

public class Slider extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			context = getActivity();
			view = inflater.inflate(R.layout.slider, container, false);
			((ImageView) view.findViewById(R.id.nxt))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// loadimg ignores indices out of range, so next on the last image does
							// nothing.
							loadimg(current + 1);
						}
					});

			((ImageView) view.findViewById(R.id.prev))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadimg(current - 1);
						}
					});

			this.myGestureDetector = new GestureDetector(this.getActivity(),
					new GestureDetector.OnGestureListener() {
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							// A fling ending left of its start advances; any other fling goes
							// back.
							if (e1.getX() > e2.getX())
								loadimg(current + 1);
							else
								loadimg(current - 1);
							return true;
						}

						@Override
						public boolean onDown(MotionEvent arg0) {
							// Returning true on the down event lets the detector receive the rest
							// of the gesture, so onFling can fire.
							return true;
						}

						@Override
						public void onLongPress(MotionEvent arg0) {
						}

						@Override
						public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
							return false;
						}

						@Override
						public void onShowPress(MotionEvent arg0) {
						}

						@Override
						public boolean onSingleTapUp(MotionEvent arg0) {
							return false;
						}
					});

		} catch (Exception exc) {
			Functions.error(getActivity(), "Slider", "94", exc.getMessage());
		}
		return view;
	}

	ArrayList<String> images = new ArrayList<String>();
	GestureDetector myGestureDetector;

	void setImages(String json) {
		images = new ArrayList<String>();
		try {
			// Stays 0 when no row is marked; if several are marked, the last one wins.
			int select = 0;
			JSONArray jsonarray = new JSONArray(json);
			for (int i = 0; i < jsonarray.length(); i++) {
				images.add(jsonarray.getJSONObject(i)
						.getString("full_image_path"));
				if (jsonarray.getJSONObject(i).getInt("bg_selected") == 1)
					select = i;
			}

			if (images.size() > 0) {
				// Swaps rather than shifts: with select 2, [a, b, c] becomes [c, b, a].
				if (select != 0) {
					String temp = images.get(0);
					images.set(0, images.get(select));
					images.set(select, temp);
				}
				((ImageView) view.findViewById(R.id.currentimg))
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return myGestureDetector.onTouchEvent(event);
							}

						});
			} else
				nogallery();
		} catch (Exception exc) {
			Functions.error(getActivity(), "Slider", "92", exc.getMessage());
		}

		// With an empty list this returns at once, leaving the placeholder from nogallery.
		loadimg(0);
	}

	View view;

	Context context;

	int current = 0;

	private void loadimg(int index) {
		try {
			if (images.size() == 0 || index >= images.size() || index < 0)
				return;

			// The first image hides prev and the last hides next, so a single image hides both.
			if (index == 0)
				((ImageView) view.findViewById(R.id.prev))
						.setVisibility(View.GONE);
			else
				((ImageView) view.findViewById(R.id.prev))
						.setVisibility(View.VISIBLE);
			if (index == images.size() - 1)
				((ImageView) view.findViewById(R.id.nxt))
						.setVisibility(View.GONE);
			else
				((ImageView) view.findViewById(R.id.nxt))
						.setVisibility(View.VISIBLE);

			Picasso.with(context).
					load(images.get(index)).into(
					new NormalImage((ImageView) view
							.findViewById(R.id.currentimg)));
			// Updated only after the load is queued, so a failure keeps the old index.
			current = index;
		} catch (Exception exc) {
			Functions.error(getActivity(), "Slider", "93", exc.getMessage());
		}
	}

	private void nogallery() {
		try {
			((ImageView) view.findViewById(R.id.prev)).setVisibility(View.GONE);
			((ImageView) view.findViewById(R.id.nxt)).setVisibility(View.GONE);
			Picasso.with(context).
					load(R.drawable.nomedia).into(
					new NormalImage((ImageView) view
							.findViewById(R.id.currentimg)));
		} catch (Exception exc) {
			Functions
					.error(getActivity(), "Slider", "123", exc.getMessage());
		}
	}
}
