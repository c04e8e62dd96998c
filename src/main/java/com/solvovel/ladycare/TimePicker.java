/*
 * Picks a time on a 12-hour clock face with an AM/PM choice. Touching the face turns the pointer
 * and writes the value into the hour or min button, whichever is checked; lifting a finger in hour
 * mode moves on to minutes. hourr, minn and am hold the choice, starting at 12, 00 and PM. The
 * clear button sends the time to the host ReceiverActivity as display text with id 5 and as
 * 24-hour "HH:mm:00" text with id 4, then closes.
 */
package com.solvovel.ladycare;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Locale;

public class TimePicker extends DialogFragment {
	

	boolean hour=true, am=false;
	ImageView analog, pointer;
	String hourr="12", minn="00";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialog= null;
		try {
			
			
			dialog = inflater.inflate(R.layout.timepicker, container,
					false);

			analog=(ImageView) dialog.findViewById(R.id.analog);
			pointer=(ImageView) dialog.findViewById(R.id.pointer);

			((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			((Button) dialog.findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The host must be a ReceiverActivity; otherwise the cast throws and the error
					// is reported before the dialog closes.
					try{
					((ReceiverActivity) getActivity()).receiveResponse(gettime(false), 5);
					((ReceiverActivity) getActivity()).receiveResponse(gettime(true), 4);
					
					}
					catch(Exception e){
						Functions.error(getActivity(), "EmptyCart", "31", e.getMessage());
					}
					dismiss();
				}
			});

			
			

		} catch (Exception e) {
			Functions.error(getActivity(), "EmptyCart", "29",
					e.getMessage());
		}

		final View dialogView= dialog;

		
		((RadioGroup) dialog.findViewById(R.id.ampm)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                am=(checkedId == (R.id.am));
                

                
            }
        });

		((RadioGroup) dialog.findViewById(R.id.hourmin)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Switching units swaps the dial image and turns the pointer to the value already
                // on that button. For example, a min button reading "15" gives 90 degrees.
                if (checkedId == R.id.hour) { 
    				hour=true;
    				
    				analog.setImageResource(R.drawable.clockhour);
    				
                    String hourText=((RadioButton)dialogView.findViewById(checkedId)).getText().toString();

                    pointer.setRotation(getAngle(hourText,true));
                }
                else {
                	hour=false;
    				analog.setImageResource(R.drawable.clockmin);
                    String minText=((RadioButton)dialogView.findViewById(checkedId)).getText().toString();

                    pointer.setRotation(getAngle(minText,false));

                }
                
            }
        });

		
		

		pointer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
			

		
				return false;
			}
		});
		analog.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int ang = getAngle((int) event.getX(), (int) event.getY());
				
				pointer.setRotation(ang);
					
				if (hour) {
					((RadioButton)(dialogView.findViewById(R.id.hour))).setText(gettime(ang,true));
				} else{
					((RadioButton)(dialogView.findViewById(R.id.min))).setText(gettime(ang,false));
				}
				// Releasing a finger in hour mode checks the min button, whose listener then
				// switches the dial to minutes.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& hour ) {
					
						((RadioButton)(dialogView.findViewById(R.id.min))).setChecked(true);
					
					
				}

				return true;
			}
		});
		
		return dialog;

	}

	/**
	 * "03" in hour mode gives 3 * 360 / 12 = 90 degrees; "15" in minute mode gives 15 * 360 / 60 =
	 * 90.
	 */
	private int getAngle(String text, boolean fromhours){
		int value=Integer.parseInt(text);
	
		if (fromhours)
			return value*360/12;
		else 
			return value*360/60;
	}
	
	private int getAngle(float x, float y) {
		int center_x = analog.getMeasuredWidth() / 2;
		int center_y = analog.getMeasuredHeight() / 2;
		// The law of cosines on the triangle formed by the top centre (center_x, 0), the centre
		// and the touch gives the angle at the centre between straight up and the touch. A touch
		// level with the centre on the right gives 90.
		double lenght_a = Math.sqrt(Math.pow(x - center_x, 2) + Math.pow(y, 2));
		double lenght_b = (int) Math.sqrt(Math.pow(center_x - x, 2)
				+ Math.pow(center_y - y, 2));
		double lenght_c = (int) Math.sqrt(Math.pow(center_x - center_x, 2)
				+ Math.pow(center_y, 2));

		int angle = (int) (Math.acos((Math.pow(lenght_b, 2)
				+ Math.pow(lenght_c, 2) - Math.pow(lenght_a, 2))
				/ (2 * lenght_b * lenght_c))
				* 180 / Math.PI);
		if (angle == 0 && y > center_y)
			return 180;
		// acos yields only 0 to 180, so touches left of centre are mirrored into 180 to 360.
		if (x < center_x)
			angle = 360 - angle;
		// Hours snap down to 30-degree steps: 100 / 30 = 3, times 30 gives 90, the 3 o'clock
		// position.
		if (hour){
			int b= angle/30;
			b=b*(30);
			return b;
		}
		else 
		return angle;

	}

	

	/**
	 * Turns degrees into a dial value and stores it in hourr or minn: 90 degrees gives hour 3 or
	 * minute 15. Hour 0, from angles under 30, becomes 12.
	 */
	private String gettime(int deg, boolean frmhours)
	{
		int value;

		if (frmhours)
			value=deg*12/360;
		else
			value=deg*60/360;
		if (value==0 && frmhours)
			value+=12;

		
		if (frmhours) 
			hourr=String.format(Locale.ENGLISH, "%02d", value);
		else 
			minn=String.format(Locale.ENGLISH, "%02d", value);
		
		
		return String.format(Locale.ENGLISH, "%02d", value);
	}

	/**
	 * With forjson the 12-hour value becomes 24-hour: "12" AM becomes "00", any other PM hour
	 * gains 12 ("03" PM gives "15:30:00"), and AM hours and "12" PM stay as they are. Otherwise it
	 * returns display text such as "03 : 30", a tab, then the am or pm string.
	 */
	private String gettime(boolean forjson) {
		
		String h=hourr;

		if (forjson){
			if (am && h.equals("12"))
				h="00";
			else if (!h.equals("12") && !am)
				h=String.format(Locale.ENGLISH, "%02d", (Integer.parseInt(h)+12));
			return h+":"+minn+":00";
		}
		
		
		return h+" : "+minn+"\t"+getString(am?R.string.am:R.string.pm);
	}
	


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		try {
			dialog = super.onCreateDialog(savedInstanceState);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			Functions.error(getActivity(), "EmptyCart", "30",
					e.getMessage());
		}
		return dialog;

	}

}
