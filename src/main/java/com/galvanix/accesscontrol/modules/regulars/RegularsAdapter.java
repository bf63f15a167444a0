/*
 * Shows RegularVisitorContract rows in the platform's two-line activated list item, whose
 * activated look marks the checked row. setVisitors replaces all rows with one change notice,
 * getView lets ArrayAdapter create or reuse the row and then rewrites both lines, and describe
 * builds the second line from the contact number and any schedule.
 */
package com.galvanix.accesscontrol.modules.regulars;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.communication.VisitorScheduleContract;
import com.galvanix.openitemsdk.models.RegularVisitorContract;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/** Rows of visitors: the name, then the number and, for a regular, its schedule's dates and days. */
public class RegularsAdapter extends ArrayAdapter<RegularVisitorContract> {

    public RegularsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_activated_2, android.R.id.text1);
    }

    public void setVisitors(List<RegularVisitorContract> visitors) {
        // Notifying is switched off so that clear and addAll don't each redraw the list; the
        // single notifyDataSetChanged below covers both.
        setNotifyOnChange(false);
        clear();
        addAll(visitors);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base class fills text1 from the item's toString; both lines are set again below.
        View view = super.getView(position, convertView, parent);
        RegularVisitorContract visitor = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(visitor.realmGet$VisitorName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(describe(visitor));
        return view;
    }

    static String describe(RegularVisitorContract visitor) {
        StringBuilder text = new StringBuilder(visitor.realmGet$ContactNumber());
        VisitorScheduleContract schedule = visitor.realmGet$VisitorSchedule();
        if (schedule != null) {
            text.append(" · ").append(DateHelper.getCaseFormattedDate(schedule.realmGet$StartDate()))
                    .append(" – ").append(DateHelper.getCaseFormattedDate(schedule.realmGet$EndDate()));
            // The schedule's flags are gathered Monday first, so index 0 is Monday and index 6 is
            // Sunday.
            boolean[] days = {schedule.realmGet$Monday(), schedule.realmGet$Tuesday(), schedule.realmGet$Wednesday(),
                    schedule.realmGet$Thursday(), schedule.realmGet$Friday(), schedule.realmGet$Saturday(), schedule.realmGet$Sunday()};
            String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
            for (int i = 0; i < days.length; i++) {
                // Short weekday names are indexed by Calendar's day constants, Sunday 1 to
                // Saturday 7. Monday (i 0) gives (2+0-1)%7+1 = 2, Calendar.MONDAY; Sunday (i 6)
                // gives (2+6-1)%7+1 = 1, Calendar.SUNDAY. Days with no flag add nothing, so the
                // line ends after the dates.
                if (days[i]) {
                    // Calendar counts from Sunday (1), the schedule from Monday.
                    text.append(' ').append(names[(Calendar.MONDAY + i - 1) % 7 + 1]);
                }
            }
        }
        return text.toString();
    }
}
