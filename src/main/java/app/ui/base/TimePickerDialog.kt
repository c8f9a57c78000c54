/*
 * Shows a dialog with two NumberPickers for hours and minutes, bounded by minValues and maxValues
 * and preset to selectedValues. The layout is set in init, but the pickers are looked up only in
 * onCreate, so the lateinit fields are ready only once the dialog has been created. OK hands the
 * pickers' current values to positiveAction as a Values. Values converts between hour-and-minute
 * pairs and milliseconds.
 */
package app.ui.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import app.support.LayoutIds
import app.support.MenuIds
import app.support.StringKeys
import java.util.concurrent.TimeUnit

class TimePickerDialog(activity: Activity, private val selectedValues: Values, private val minValues: Values, private val maxValues: Values, title: String?, private val positiveAction: (Values) -> Unit) : AlertDialog(activity) {
    private lateinit var hoursPickerView: NumberPicker

    private lateinit var minutesPickerView: NumberPicker

    init {
        val inflater = LayoutInflater.from(activity)
        setView(inflater.inflate(LayoutIds.pick_time, null))
        setTitle(title)

        // -1 and -2 are the platform's positive and negative button ids.
        setButton(-1, activity.getString(StringKeys.ok)) { d, _ ->
            positiveAction(Values(hoursPickerView.value, minutesPickerView.value))
        }
        setButton(-2, activity.getString(StringKeys.cancel)) { d, _ ->
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hoursPickerView = findViewById<NumberPicker>(MenuIds.numberPickerHours)!!
        minutesPickerView = findViewById<NumberPicker>(MenuIds.numberPickerMinutes)!!

        // Each picker gets its range before its value, so the value is applied against these
        // bounds.
        hoursPickerView.minValue = minValues.hours
        hoursPickerView.maxValue = maxValues.hours
        hoursPickerView.value = selectedValues.hours

        minutesPickerView.minValue = minValues.minutes
        minutesPickerView.maxValue = maxValues.minutes
        minutesPickerView.value = selectedValues.minutes
    }


    data class Values(val hours: Int, val minutes: Int) {
        companion object {
            @JvmStatic
            val ZERO = Values(0, 0)

            @JvmStatic
            fun fromMillis(duration: Long): Values {
                // For 5,400,000 ms this gives 1 hour, and the remaining 1,800,000 ms give 30
                // minutes, so Values(1, 30); seconds are cut off and hours do not wrap at 24.
                val durationInHours = duration / TimeUnit.HOURS.toMillis(1)
                val durationInMinutes = (duration - TimeUnit.HOURS.toMillis(durationInHours)) / TimeUnit.MINUTES.toMillis(1)
                return Values(durationInHours.toInt(), durationInMinutes.toInt())
            }

            @JvmStatic
            val defaultValues: Values
                 get() = Values.ZERO
        }
        /**
         * Values(1, 30) gives back 5,400,000 ms, but a round trip through fromMillis loses any
         * seconds.
         */
        fun toMillis(): Long =
            TimeUnit.HOURS.toMillis(hours.toLong()) + TimeUnit.MINUTES.toMillis(minutes.toLong())
    }
}
