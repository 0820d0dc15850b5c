/*
 * Wraps DatePickerDialog, converting between the 1-12 months used by the builder and listener and
 * the zero-based months of the platform dialog. The builder starts at today's date.
 */
package lib.picker

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar

/** A date dialog that allows no day after today; its listener gets [year, month 1-12, day]. */
class DatePicker private constructor(context: Context, year: Int, month: Int, day: Int, listener: ((IntArray) -> Unit)?) :
    DatePickerDialog(context, { _, y, m, d -> listener?.invoke(intArrayOf(y, m + 1, d)) }, year, month - 1, day) {

    init {
        // Caps the selectable dates at the current moment, so no later day can be picked.
        datePicker.maxDate = System.currentTimeMillis()
    }

    class Builder(private val context: Context) {
        private val today = Calendar.getInstance()
        private var year = today.get(Calendar.YEAR)
        private var month = today.get(Calendar.MONTH) + 1
        private var day = today.get(Calendar.DAY_OF_MONTH)
        private var listener: ((IntArray) -> Unit)? = null

        /** The date shown first; [month] is 1-12. */
        fun setDate(year: Int, month: Int, day: Int) = apply {
            this.year = year
            this.month = month
            this.day = day
        }

        fun setOnDateSetListener(listener: (IntArray) -> Unit) = apply { this.listener = listener }

        /**
         * The constructor passes month - 1 to the platform, so a builder month of 1 opens on
         * January, and the listener gets it back as 1.
         */
        fun build() = DatePicker(context, year, month, day, listener)
    }
}
