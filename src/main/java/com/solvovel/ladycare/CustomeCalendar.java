/*
 * A month calendar view. setView inflates the layout, stores the starting year, month and day, and
 * shows that month through a CalendarAdapter in the grid. The prev and next buttons step the
 * month, wrapping the year, and rebuild the grid. changemonth(int) records a picked day and, when
 * a History activity is set, sends it the selected date under request code 4.
 */
package com.solvovel.ladycare;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

public class CustomeCalendar extends FrameLayout {
    View view;
    /**
     * month is 1-based (1 to 12) and year is the full year, as converted in setView.
     */
    int year = 2018, month=1,day=1;

    History activity=null;

    public CustomeCalendar(Context context) {
        super(context);
    }

    public CustomeCalendar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeCalendar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // yearsSince1900 and monthIndex follow java.util.Date (year - 1900, zero-based month)
    void setView(int yearsSince1900, int monthIndex, int day) {
     try{
        // For example, monthIndex 11 becomes month 12.
        this.year = yearsSince1900 + 1900;
        this.month = monthIndex + 1;
        this.day = day;
        view = LayoutInflater.from(getContext()).inflate(R.layout.customecalendar, null);
        addView(view);
         changemonth();
    } catch (Exception e) {
        Functions.error(getContext(),"CustomeCalendar","21",e.getMessage());
    }
        ((Button)view.findViewById(R.id.prev)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                // Going back from January wraps to December of the previous year.
                if (month == 1) {
                    month = 12;
                    year--;
                } else
                    month--;

                changemonth();
                }catch (Exception e){
                    Functions.error(getContext(),"CustomeCalendar","22",e.getMessage());
                }
            }
        });

        ((Button)view.findViewById(R.id.nxt)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                // Going forward from December wraps to January of the next year.
                if (month == 12) {
                    month = 1;
                    year++;
                } else
                    month++;

                changemonth();
                }catch (Exception e){
                    Functions.error(getContext(),"CustomeCalendar","23",e.getMessage());
                }
            }
        });


    }

    /**
     * Rebuilds the grid adapter for the current month and year and relabels the header; the stored
     * day is passed along unchanged.
     */
    void changemonth(){
        try{
        ((GridView) view.findViewById(R.id.whole)).setAdapter(new CalendarAdapter(month, year, day, CustomeCalendar.this));
        ((TextView)view.findViewById(R.id.monthname)).setText(monthName(month));
        }catch (Exception e){
            Functions.error(getContext(),"CustomeCalendar","24",e.getMessage());
        }
    }
    void changemonth(int dayy){
        try{
        day=dayy;
        ((GridView) view.findViewById(R.id.whole)).setAdapter(new CalendarAdapter(month, year, dayy, CustomeCalendar.this));
        ((TextView)view.findViewById(R.id.monthname)).setText(monthName(month));

            // The message is the selected date, then "&&", then the picked day, a space and the
            // month label with its year.
            if (activity != null)
                activity.receiveResponse(getSelectedDate()+"&&"+dayy+" "+monthName(month),4);

        }catch (Exception e){
            Functions.error(getContext(),"CustomeCalendar","25",e.getMessage());
        }
    }
    private String monthName(int month) {
        return Functions.monthName(month,getContext())+" "+year;
    }


    /**
     * Month and day are not zero-padded, so month 3 and day 5 give a string ending in -3-5.
     */
    String getSelectedDate(){
        String date = year+ "-" +
                (month) + "-";
        date += day;

        return date;
    }


}
