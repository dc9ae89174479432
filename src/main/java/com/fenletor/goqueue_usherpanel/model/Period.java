/*
 * Describes a recurring time window by weekday list and "HH:mm" bounds, and tests whether a given
 * moment falls inside it.
 */
package com.fenletor.goqueue_usherpanel.model;

import java.util.ArrayList;
import java.util.Calendar;

public class Period {

    private String code;
    private String label;
    private String from;
    private String to;
    private String date;
    private ArrayList<String> category;

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<String> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<String> category) {
        this.category = category;
    }

    /**
     * date, from and to must all be set before this is called. date is a comma-separated list of
     * Calendar.DAY_OF_WEEK numbers (Sunday is 1, Saturday is 7), and from and to must have numeric
     * hour and minute parts. The loop stops at the first weekday entry whose window contains the
     * moment.
     */
    public boolean isActivePeriod(Calendar currentDateWithTime){

        String daysList[] = date.split(",");
        boolean activeTime=false;
        for(int i=0; i<daysList.length && !activeTime; i++) {
            // Each entry is used as the regex and the day number is matched against it, so only an
            // exact entry matches: "3" matches Tuesday, but " 3" with a leading space does not.
            if (daysList[i].matches("" + currentDateWithTime.get(Calendar.DAY_OF_WEEK))) {
                // The bounds take today's date from Calendar.getInstance(), with hour and minute
                // set from the strings and seconds and milliseconds zeroed.
                Calendar fromCalendar = Calendar.getInstance();
                String fromTimeStr[] = from.split(":");
                fromCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fromTimeStr[0]));
                fromCalendar.set(Calendar.MINUTE, Integer.parseInt(fromTimeStr[1]));
                fromCalendar.set(Calendar.SECOND, 0);
                fromCalendar.set(Calendar.MILLISECOND, 0);
                Calendar toCalendar = Calendar.getInstance();
                String toTimeStr[] = to.split(":");
                toCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(toTimeStr[0]));
                toCalendar.set(Calendar.MINUTE, Integer.parseInt(toTimeStr[1]));
                toCalendar.set(Calendar.SECOND, 0);
                toCalendar.set(Calendar.MILLISECOND, 0);

                // Both comparisons are strict. Example: from "09:00" and to "17:30" on a Tuesday
                // at 12:15 gives true, but exactly 09:00:00.000 or 17:30:00.000 gives false.
                if (currentDateWithTime.before(toCalendar) && currentDateWithTime.after(fromCalendar)) {
                    activeTime = true;
                }
            }
        }
        return activeTime;
    }

}
