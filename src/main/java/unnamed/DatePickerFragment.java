/*
 * Hosts a DateSelector's own view inside a fragment and forwards each selection it reports to
 * every sink in selectionListeners. newInstance stores the selector and constraints as parcelable
 * arguments. onCreate reads them back from saved state when there is any, and otherwise from those
 * arguments. onSaveInstanceState writes the current pair under the same two keys, so a recreated
 * fragment restores them. onCreateView uses both fields, so it relies on onCreate having filled
 * them first.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateSelector;

public final class DatePickerFragment<S> extends SelectionFragment<S> {

    public DateSelector<S> dateSelector;

    public CalendarConstraints calendarConstraints;

    public static <T> DatePickerFragment<T> newInstance(
            DateSelector<T> dateSelector, CalendarConstraints calendarConstraints) {
        DatePickerFragment<T> datePickerFragment = new DatePickerFragment<>();
        Bundle bundle = new Bundle();
        bundle.putParcelable("DATE_SELECTOR_KEY", dateSelector);
        bundle.putParcelable("CALENDAR_CONSTRAINTS_KEY", calendarConstraints);
        datePickerFragment.setArguments(bundle);
        return datePickerFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("DATE_SELECTOR_KEY", dateSelector);
        outState.putParcelable("CALENDAR_CONSTRAINTS_KEY", calendarConstraints);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the creation arguments. The keys read here must match those
        // written by newInstance and onSaveInstanceState, or the fields come back null.
        Bundle arguments=savedInstanceState;
        if(arguments==null)
        arguments = getArguments();
        dateSelector = arguments.getParcelable("DATE_SELECTOR_KEY");
        calendarConstraints = arguments.getParcelable("CALENDAR_CONSTRAINTS_KEY");
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle bundle) {
        // The selector inflates and owns the view. The anonymous Sink fans each selection out to
        // the listeners present at the moment it fires.
        return dateSelector.c(
                layoutInflater,
                viewGroup,
                bundle,
                calendarConstraints,
                new Sink<S>() {
                    @Override
                    public void accept(S selection) {
                        for (Sink<S> onSelectionChangedListener : selectionListeners) {
                            onSelectionChangedListener.accept(selection);
                        }
                    }
                });
    }

}
