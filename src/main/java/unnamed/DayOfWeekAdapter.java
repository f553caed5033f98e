/*
 * Adapter that yields one header cell per weekday, starting at the locale's first day of the week.
 * getShiftedDay maps a position to a Calendar day number, and getView writes that day's name and a
 * content description into a reused or inflated TextView, using one shared Calendar.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.material.R;

import java.util.Calendar;
import java.util.Locale;

public class DayOfWeekAdapter extends BaseAdapter {

    /**
     * Narrow names from API 26 on, short names before.
     */
    public static final int DAY_NAME_STYLE =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? Calendar.NARROW_FORMAT
            : Calendar.SHORT;

    public final Calendar calendar;
    public final int maxDaysInWeek;
    public final int firstDayOfWeek;

    public DayOfWeekAdapter() {
        calendar = CalendarUtils.getCalendar();
        maxDaysInWeek = calendar.getMaximum(Calendar.DAY_OF_WEEK);
        firstDayOfWeek = calendar.getFirstDayOfWeek();
    }

    @Override
    public Integer getItem(int position) {
        // Positions at or past the week length return null rather than a day number.
        if (position >= maxDaysInWeek) {
            return null;
        }

        return getShiftedDay(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Wraps past the maximum day: with first day 2 and maximum 7, position 6 gives 8, then 1.
     */
    public final int getShiftedDay(int position) {
        int calendarDay = position + firstDayOfWeek;
        if (calendarDay > maxDaysInWeek) {
            calendarDay -= maxDaysInWeek;
        }
        return calendarDay;
    }

    @Override
    public int getCount() {
        return maxDaysInWeek;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (convertView == null) {
            textView =
                    (TextView)
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.mtrl_calendar_day_of_week, parent, /* attachToRoot= */ false);
        }

        // The shared calendar is moved to the cell's day before both names are read, so the short
        // and long names belong to the same day.
        calendar.set(Calendar.DAY_OF_WEEK, getShiftedDay(position));
        textView.setText(calendar.getDisplayName(
                Calendar.DAY_OF_WEEK, DAY_NAME_STYLE, Locale.getDefault()));
        textView.setContentDescription(
                String.format(
                        parent.getContext().getString(R.string.mtrl_picker_day_of_week_column_header),
                        calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
        return textView;
    }
}
