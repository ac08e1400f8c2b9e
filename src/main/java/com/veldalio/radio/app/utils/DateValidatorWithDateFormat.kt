/*
 * Decides whether a date string is an acceptable birth date and returns one of four integer codes.
 * The string is first parsed with the caller's pattern purely to reject impossible dates, then
 * split on dots as day.month.year so the year can be checked against the current calendar year. An
 * age window, a segment count and two-digit day and month are all checked before SUCCESS is
 * returned.
 */
package com.veldalio.radio.app.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import timber.log.Timber

/******************************************************************************
 * A very simple validation for dates with the input format we are expecting.
 * The date is parsed non-leniently, then the year is checked against the allowed age range.
 *******************************************************************************/

class DateValidatorWithDateFormat(private val dateFormat: String) {

    companion object{

        //IS Valid Method return values
        const val SUCCESS = 1
        const val UNDER_AGED = 2
        const val OVER_AGED = 3
        const val WRONG_FORMAT = 4

        //Limits
        private const val MIN_YEAR = 13
        private const val MAX_YEAR = 130

        //Constraints
        private const val SIZE = 3
        private const val DAY   = 0
        private const val MONTH = 1
        private const val YEAR  = 2

    }

    /**
     * Any ParseException or non-numeric year maps to WRONG_FORMAT, so callers only ever see the
     * four codes.
     */
    fun isValid(dateString: String): Int {
        val sdf = SimpleDateFormat(dateFormat, Locale.ENGLISH)
        sdf.isLenient = false
        return try {
            // The parsed Date is discarded; strict parsing only rejects invalid input such as a
            // 31st of February by throwing ParseException.
            sdf.parse(dateString)
            // Splitting assumes dot separators whatever dateFormat is.
            val enteredYear = dateString.split(".")

            Timber.i("Lets this calculation: ${(enteredYear[YEAR].toInt() <= Calendar.getInstance().get(Calendar.YEAR) - MAX_YEAR)}, CalenderYear: ${Calendar.getInstance().get(Calendar.YEAR) - MAX_YEAR}, MyDate: ${enteredYear[YEAR].toInt()}")

            if (enteredYear.size == SIZE) {
                // With current year Y, years Y-129 through Y-13 pass; Y-130 or earlier is
                // over-aged.
                if (enteredYear[YEAR].toInt() > Calendar.getInstance().get(Calendar.YEAR) - MAX_YEAR
                    && enteredYear[YEAR].toInt() <= Calendar.getInstance().get(Calendar.YEAR) - MIN_YEAR
                    && enteredYear[MONTH].length == 2
                    && enteredYear[DAY].length == 2
                ) {
                    SUCCESS

                }else
                    when{
                        enteredYear[YEAR].toInt() <= Calendar.getInstance().get(Calendar.YEAR) - MAX_YEAR -> OVER_AGED
                        enteredYear[YEAR].toInt() > Calendar.getInstance().get(Calendar.YEAR) - MIN_YEAR -> UNDER_AGED
                        else -> WRONG_FORMAT
                    }
            }else
                WRONG_FORMAT
        } catch (e: ParseException) {
            // A date that cannot be parsed is reported as WRONG_FORMAT.
            WRONG_FORMAT
        } catch (e: NumberFormatException) {
            WRONG_FORMAT
        }
    }
}
