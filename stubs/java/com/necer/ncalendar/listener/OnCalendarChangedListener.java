// Replacement for the calendar library's listener (com.necer.ncalendar).
package com.necer.ncalendar.listener;

import org.joda.time.LocalDate;

/**
 * Told the selected day whenever it changes: a tapped day, a month step or setDate.
 */
public interface OnCalendarChangedListener {
    void onCalendarChanged(LocalDate date);
}
