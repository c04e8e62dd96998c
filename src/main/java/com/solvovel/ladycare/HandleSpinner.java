/*
 * Keeps parallel lists of values parsed from JSON arrays returned by the web service, plus one
 * selected position, for spinners and list adapters. Each adapt overload walks a JSON array and
 * appends one entry per object to its own subset of the lists, reading fields by tag names the
 * caller passes in. Getters index those lists directly, so a caller must read only lists that the
 * overload it used has filled. The two clicked overloads that take a provider copy one entry into
 * the static cart lists in Functions and set the chosen provider there. Objects built with a
 * default name get only ids and names, so only the three-tag adapt, getId, getname,
 * getdefaultselected, getcount and setSelected apply to them.
 */
package com.solvovel.ladycare;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class HandleSpinner {
	ArrayList<Integer> ids;
	ArrayList<String> names;
	private ArrayList<String> rates;
	private ArrayList<String> place;
	private ArrayList<String> logos;
	private ArrayList<Integer> subids;
	private ArrayList<String> pp;
	private ArrayList<String> price;
	private ArrayList<Boolean> actived;
	/**
	 * Position set by setSelected and read by getId and the special-offer clicked; zero until a
	 * spinner reports a choice.
	 */
	private int selected = 0;
	/**
	 * Placeholder label restored by reset; several adapt overloads reuse it to hold a single value
	 * taken from the parsed objects.
	 */
	String defaultname;
	ArrayList<String> fpriceold;
	ArrayList<String> fpricenew;

	HandleSpinner() {
		ids = new ArrayList<Integer>();
		names = new ArrayList<String>();
		logos = new ArrayList<String>();
		actived = new ArrayList<Boolean>();
		pp = new ArrayList<String>();
		rates = new ArrayList<String>();
		price = new ArrayList<String>();
		place = new ArrayList<String>();
		subids = new ArrayList<Integer>();
		fpricenew = new ArrayList<String>();
		fpriceold = new ArrayList<String>();
	}

	HandleSpinner(String name) {
		defaultname = name;
		ids = new ArrayList<Integer>();
		names = new ArrayList<String>();
		// Index 0 becomes a placeholder with a null id, so real entries start at index 1.
		ids.add(null);
		names.add(name);
	}

	private void reset() {
		ids = new ArrayList<Integer>();
		names = new ArrayList<String>();
		ids.add(null);
		names.add(defaultname);

	}

	void adapt(String data, String tagid, String tagname) throws Exception {
		// The only adapt that resets first; the others append to whatever the lists already hold.
		reset();
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ids.add(object.getInt(tagid));
			names.add(object.getString(tagname));
		}
	}

	int getdefaultselected(int id) {
		// Starts at 1 to skip the null placeholder and returns 0, the placeholder, when no id
		// matches; for ids [null, 5, 9] and id 9 it returns 2.
		for (int i = 1; i < ids.size(); i++)
			if (ids.get(i).equals(id))
				return i;
		return 0;
	}

	void adapt(String data, String tagid, String tagname, String taglogo) throws Exception {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ids.add(object.getInt(tagid));
			names.add(object.getString(tagname));
			// getImage turns a missing or empty logo into "0".
			logos.add(getImage(object.getString(taglogo)));

			actived.add(false);
		}
	}

	void adapt(String data, String one, String two, String three, Context context) throws Exception {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			// Every entry gets id 1, and logos and pp hold formatted times rather than images.
			ids.add(1);
			names.add(object.getString(one));
			logos.add(Functions.formatTime(object.getString(two), context));
			pp.add(Functions.formatTime(object.getString(three), context));
			actived.add(false);
		}
	}

	void adapt(String data, String tagid, String tagsubid, String tagname, String tagimage, String tagprice, String tagdate, String tagtime,
			String tagstatus, String datelabel, String timelabel, String amlabel, String pmlabel, boolean upcoming) throws Exception {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);

			ids.add(object.getInt(tagid));
			subids.add(object.getInt(tagsubid));
			names.add(object.getString(tagname));
			pp.add(getImage(object.getString(tagimage)));

			price.add(object.getString(tagprice));
			// For upcoming bookings actived holds status == 1 and rates stays untouched; for past
			// ones rates holds the raw status text.
			if (upcoming)
				actived.add(object.getInt(tagstatus) == 1);
			else
				rates.add(object.getString(tagstatus));

			if (upcoming)
				logos.add(datelabel + " " + Functions.datestring(object.getString(tagdate)) + "\t" + timelabel + " "
					+ Functions.timestring(object.getString(tagtime)) + (Functions.amorpm(object.getString(tagtime)) ? amlabel : pmlabel));
			else {
				// getRate(i) uses the loop index, so it reads this object's status only if rates
				// was empty when the call began.
				String status = getRate(i);
				// Status "2" shows the ended date, "3" the cancelled date and any other value the
				// confirmed date; each is split at the space into date and time, so a value with
				// no space throws and ends the whole call.
				if (status.equals("2")) {
					String[] temps = object.getString("bm_ended_date").split(" ");
					logos.add(datelabel + " " + Functions.datestring(temps[0]) + "\t" + timelabel + " " + Functions.timestring(temps[1])
						+ (Functions.amorpm(temps[1]) ? amlabel : pmlabel));
				} else if (status.equals("3")) {
					String[] temps = object.getString("bm_cancelled_date").split(" ");
					logos.add(datelabel + " " + Functions.datestring(temps[0]) + "\t" + timelabel + " " + Functions.timestring(temps[1])
						+ (Functions.amorpm(temps[1]) ? amlabel : pmlabel));
				} else {
					String[] temps = object.getString("bm_confirmed_date").split(" ");
					logos.add(datelabel + " " + Functions.datestring(temps[0]) + "\t" + timelabel + " " + Functions.timestring(temps[1])
						+ (Functions.amorpm(temps[1]) ? amlabel : pmlabel));
				}

			}

			// fpricenew here holds the booking type for upcoming bookings and the booking date for
			// past ones, not a price.
			if (upcoming)
				fpricenew.add(object.getString("booking_type"));
			else
				fpricenew.add(object.getString(tagdate));

			// Both flags 1 gives "both", only home 1 gives "home", and every other mix, including
			// both 0, gives "salon".
			if (object.getInt("b_salonservice") == 1 && object.getInt("b_homeservice") == 1)
				place.add("both");
			else if (object.getInt("b_homeservice") == 1)
				place.add("home");
			else
				place.add("salon");

			// fpriceold here holds the booking's area id.
			fpriceold.add(object.getString("b_area_id"));
		}
	}

	void adapt(String data, String one, String two, String three, String four) throws Exception {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);

			ids.add(object.getInt(one));
			names.add(object.getString(two));
			logos.add(getImage(object.getString(three)));
			pp.add(object.getString(four));

			actived.add(false);
		}
	}

	void adapt(String data, String one, String two, String three, String four, String five) throws Exception {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);

			ids.add(object.getInt(one));
			names.add(object.getString(two));
			logos.add(getImage(object.getString(three)));
			pp.add(getImage(object.getString(four)));
			rates.add(object.getString(five));

			actived.add(false);

			if (object.getInt("b_salonservice") == 1 && object.getInt("b_homeservice") == 1)
				place.add("both");
			else if (object.getInt("b_homeservice") == 1)
				place.add("home");
			else
				place.add("salon");
		}
	}

	void adapt(String data, String one, String two, String three, String four, String five, String six, String seven, String eight, String nine)
		throws Exception {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ids.add(object.getInt(one));
			names.add(object.getString(three));
			rates.add(object.getString(four));
			logos.add(getImage(object.getString(five)));
			price.add(object.getString(seven));
			subids.add(object.getInt(two));
			pp.add(getImage(object.getString(six)));
			actived.add(false);

			place.add(object.getString(nine));
			// Overwritten on each object, so the last object's value is kept.
			defaultname = object.getString(eight);
		}
	}

	void adapt(boolean in, String data, String tagid, String tagname, String tagprice, String tagduration) throws Exception {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ids.add(object.getInt(tagid));
			names.add(object.getString(tagname));
			logos.add(object.getString(tagprice));
			// logos holds the price text and pp the shortened duration; fpricenew is "0" for every
			// entry, matching what clicked with four arguments adds.
			pp.add(FormatDuration(object.getString(tagduration)));
			actived.add(false);
			fpricenew.add("0");

			fpriceold.add(object.getString("service_price_before_fees"));
		}
	}

	void adapt(boolean in, String data, String one, String two, String three, String four, String five, String six) throws Exception {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ids.add(object.getInt(one));
			names.add(object.getString(two));
			rates.add(object.getString(five));
			logos.add(getImage(object.getString(three)));
			price.add(object.getString(six));
			pp.add(FormatDuration(object.getString(four)));
			// defaultname ends up as the last object's travel fee when in is true; otherwise it is
			// "0" and place gets each object's remaining total.
			if (in)
				defaultname = object.getString("travel_fees");
			else {
				defaultname = "0";
				place.add(object.getString("total_remain"));
			}
		}
	}

	void adapt(String data, String one, String two, String three, String four, String five, String six, String seven) throws Exception {
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ids.add(object.getInt(one));
			subids.add(object.getInt(two));
			names.add(object.getString(three));
			rates.add(FormatDuration(object.getString(six)));
			logos.add(getImage(object.getString(four)));
			price.add(object.getString(seven));
			pp.add(getImage(object.getString(five)));
			// This overload fills every list the five-argument clicked reads: subids, pp, names,
			// logos, fpriceold, fpricenew and rates.
			fpricenew.add(object.getString("new_price_before_fees"));

			fpriceold.add(object.getString("old_price_before_fees"));
		}
	}

	Integer getId() {
		// Returns null when the placeholder at position 0 is selected.
		return ids.get(selected);
	}

	Integer getsubId() {
		return subids.get(selected);
	}

	String getname(int i) {
		return names.get(i);
	}

	String getLogo(int i) {
		return logos.get(i);
	}

	String getplace(int i) {
		return place.get(i);
	}

	String getPP(int i) {
		return pp.get(i);
	}

	String getPrice(int i) {
		return price.get(i);
	}

	boolean getapproved(int i) {
		return actived.get(i);
	}

	String getRate(int i) {
		return rates.get(i);
	}

	void clicked(int i) {
		// Flips the flag at i; i must be below the number of entries added to actived.
		actived.set(i, !actived.get(i));
	}

	/**
	 * Both provider overloads add one item to each of the same nine Functions lists, so those
	 * lists stay index-aligned per cart item.
	 */
	void clicked(int position, int provider, String providerName, String providerPlace, String offerName) {
		Functions.currentCard.add(subids.get(position));
		Functions.newCardPrice.add(pp.get(position));
		Functions.currentServiceName.add(names.get(position));
		Functions.oldCardPrice.add(logos.get(position));
		Functions.oldCardPricef.add(fpriceold.get(position));
		Functions.newCardPricef.add(fpricenew.get(position));
		Functions.currentCardTime.add(rates.get(position));
		// Records the id at the current selection from setSelected, not at position, as the offer
		// id.
		Functions.specialoffer.add(getId());
		Functions.currentofferName.add(offerName);

		Functions.chosenProviderplace = providerPlace;
		Functions.chosenProviderName = providerName;
		Functions.chosenProvider = provider;
	}

	void clicked(int position, int provider, String providerName, String providerPlace) {
		Functions.currentCard.add(ids.get(position));
		Functions.currentCardTime.add(pp.get(position));
		// -1 marks the item as a plain service with no offer, and the new prices are "0".
		Functions.specialoffer.add(-1);

		Functions.oldCardPrice.add(logos.get(position));
		Functions.newCardPrice.add("0");
		Functions.oldCardPricef.add(fpriceold.get(position));
		Functions.newCardPricef.add("0");

		Functions.currentServiceName.add(names.get(position));
		Functions.currentofferName.add("");

		Functions.chosenProviderName = providerName;
		Functions.chosenProviderplace = providerPlace;
		Functions.chosenProvider = provider;
	}

	int getcount() {
		// Includes the placeholder when the object was built with a default name.
		return ids.size();

	}

	void setSelected(int i) {
		selected = i;
	}

	private String getImage(String in) {
		return in != null && in.length() > 0 ? in : "0";
	}

	private String FormatDuration(String duration) {
		try {
			// Keeps the first five characters, so "01:30:00" becomes "01:30"; a shorter string
			// throws and is returned unchanged, and null is returned as null.
			return duration.substring(0, 5);
		} catch (Exception e) {
			return duration;
		}
	}

}
