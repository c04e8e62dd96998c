/*
 * Feeds a 7 by 7 grid of TextView cells that shows one month for a CustomeCalendar. Cells 0 to 6
 * hold weekday headings. From cell 7 on, getText turns the position into a day number using the
 * weekday of the month's first day, which getDay finds. Numbers outside 1 to getCountDays are
 * shown as inactive days of the previous or next month. Only active cells react to clicks, passing
 * their day to the calendar's changemonth, and selected picks which active day gets the mark.
 */
package com.solvovel.ladycare;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter
{
    private CustomeCalendar calendar;
    private int year;
    private int month;
    /**
     * The day of the month to highlight. It is only matched against cells of the shown month.
     */
    private int selected;
    private Context context;

    CalendarAdapter(int m,int y,int s,CustomeCalendar c)
    {
        try {
            this.context = c.getContext();
            // month is 1-based, since getDay subtracts one before building the Date.
            this.month = m;
            this.year = y;
            this.selected = s;
            this.calendar=c;
        }catch(Exception e)
        {
            Functions.error(c.getContext(),"CalendarAdapter","4",e.getMessage());

        }
    }
    @Override
    public int getCount() {
        // Seven heading cells plus six weeks of seven days, which is enough rows for any month's
        // layout.
        return 49;
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        TextView txt=null;
        try{
         // A new TextView is built for every cell, and the recycled view is not used.
         final TextView  txt1= new TextView(context);
            txt=txt1;
            AbsListView.LayoutParams param=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)parent.getResources().getDimension(R.dimen.rowheight),Gravity.CENTER);
            txt1.setLayoutParams(param);
            txt1.setBackgroundResource(R.color.colorPrimary);
            txt1.setGravity(Gravity.CENTER);
            // Activated marks a clickable day of the shown month. Heading cells and spill-over
            // days are switched off below.
            txt1.setActivated(true);
            txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.thinfontsize));
            if (position>6){
                txt1.setTextColor(context.getResources().getColor(R.color.palepinkDark));
                // Example: a month starting on Wednesday gives getDay 3, so cell 7 yields -2,
                // which getprev maps to a day of the previous month, and cell 10 shows 1.
                int countDay=getText(position);
                if (countDay<=0) {
                    countDay= getprev(countDay);
                    txt1.setActivated(false);
                }
                else if (countDay>getCountDays()) {
                    countDay= countDay-getCountDays();
                    txt1.setActivated(false);
                }else{
                    txt1.setTextColor(context.getResources().getColor(R.color.palepink));
                }
                txt1.setText(String.valueOf(countDay));
                // Spill-over days are never highlighted, even when their number equals selected.
                if (countDay==selected && txt1.isActivated()) {
                    txt1.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                    txt1.setBackgroundResource(R.drawable.calendermark);
                }
                txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (txt1.isActivated())
                            calendar.changemonth(Integer.parseInt(txt1.getText().toString()));
                    }
                });
            }
            else{
                txt1.setActivated(false);
                txt1.setTextColor(context.getResources().getColor(R.color.white));
                txt1.setText(day(position));

            }
            return txt1;

        } catch(Exception e) {
            Functions.error(context,"CalendarAdapter","5",e.getMessage());

        }
        return txt;
    }
    private int getDay()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(year-1900, month-1, 1));
        // DAY_OF_WEEK runs from 1 for Sunday, so the result is 0 for Sunday through 6 for
        // Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK)-1;

    }
    private int getText(int position)
    {
        // Subtracting 6 makes cell 7 mean day 1 when the month begins on Sunday.
        return position-getDay()-6;
    }
    /**
     * Turns a non-positive number into a day of the previous month by adding that month's length.
     * Example: -2 with a 31-day month gives 29. February has 28 or 29 days by the leap-year rule.
     */
    private int getprev(int countDay)
    {
        // The previous month is February only when the shown month is March.
        if (month-1==2) {
            countDay = countDay + (year%4!=0 || (year%100==0 && year%400!=0) ? 28 : 29);
        }else{
            // This reads as ((even) XOR (after August)) OR January. For example, month 10 gives
            // true XOR true, which is false, so September counts 30 days; month 1 takes December's
            // 31.
            if (month%2==0 ^ month>8 || month==1)
                countDay = countDay + 31;
            else
                countDay = countDay + 30;
        }
        return countDay;
    }
    private int getCountDays()
    {
        if (month==2) {//feb
            // Leap years: multiples of 4, but of centuries only multiples of 400.
            if (year%4!=0 || (year%100==0 && year%400!=0)) {
                return 28;
            }else {
                return 29;
            }
        }else{
            // Odd months up to July and even months from August have 31 days. Month 9 gives true
            // XOR true, which is false, so it has 30.
            if (month%2==1 ^ month>7)
                return 31;
            else
                return 30;
        }
    }
    private String day(int position)
    {
        // Positions 0 and 6 both fall to the default heading.
        switch (position)
        {
            case 1:return context.getResources().getString(R.string.m);
            case 2:return context.getResources().getString(R.string.t);
            case 3:return context.getResources().getString(R.string.w);
            case 4:return context.getResources().getString(R.string.t);
            case 5:return context.getResources().getString(R.string.f);
            default:return  context.getResources().getString(R.string.s);
        }

    }
}
