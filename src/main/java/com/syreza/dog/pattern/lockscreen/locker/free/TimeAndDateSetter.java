/*
 * Fills a time view and a date view from the current clock, using the device's default locale.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeAndDateSetter {
    private final TextView tvTime;
    private final TextView tvDate;
    
    public TimeAndDateSetter(TextView tvTime, TextView tvDate)
    {
        this.tvTime = tvTime;
        this.tvDate = tvDate;
    }

    /**
     * Does nothing if either view is null; otherwise shows 24-hour "HH:mm" time and the date as
     * short weekday, comma, day of month and short month name.
     */
    public void setTimeAndDate()
    {
        if (tvTime != null && tvDate != null) {
            Calendar c = Calendar.getInstance();

            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            String formattedDate = df.format(c.getTime());

            tvTime.setText(formattedDate);

            String date = new SimpleDateFormat("dd MMM").format(new Date());
            String day = new SimpleDateFormat("EEE").format(Calendar.getInstance().getTime());

            tvDate.setText(day + ", " + date);
        }
    }
}
