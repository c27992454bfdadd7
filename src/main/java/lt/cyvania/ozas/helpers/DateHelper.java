/*
 * Formats calendar dates in two ways. One is a yyyy-MM-dd string built by hand from Calendar
 * fields. The other is a readable day, month name and year, with month names taken from the app's
 * string resources. The readable form can start from such a date string, a Date or a Calendar;
 * each overload converts its input and passes it on to the Calendar version.
 */
package lt.cyvania.ozas.helpers;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lt.cyvania.ozas.R;

public class DateHelper {

  private static final String DATE_STRING_FORMAT = "yyyy-MM-dd";


  public static String getTodayDateString() {
    // Uses the current time in the default time zone and locale.
    return toDateString(Calendar.getInstance());
  }

  public static String toDateString(Calendar calendar) {
    String yearString = Integer.toString(calendar.get(Calendar.YEAR));
    // Calendar months count from 0, so index 2 becomes 3 and then "03" after padding; the year is
    // not padded.
    String monthString = Integer.toString(calendar.get(Calendar.MONTH) + 1);
    String dayOfMonthString = Integer.toString(calendar.get(Calendar.DATE));

    if (monthString.length() == 1) {
      monthString = "0" + monthString;
    }
    if (dayOfMonthString.length() == 1) {
      dayOfMonthString = "0" + dayOfMonthString;
    }

    return yearString + "-" + monthString + "-" + dayOfMonthString;
  }

  public static String toLiteralDateString(Context context, String dateString) {
    // The parse pattern matches what toDateString writes, so its output can be fed back here; a
    // ParseException is rethrown as IllegalArgumentException.
    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_STRING_FORMAT);

    try {
      return toLiteralDateString(context, dateFormat.parse(dateString));
    } catch (ParseException e) {
      throw new IllegalArgumentException("Invalid date string");
    }
  }

  public static String toLiteralDateString(Context context, Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return toLiteralDateString(context, calendar);
  }

  public static String toLiteralDateString(Context context, Calendar calendar) {
    String literalDate = "";

    // The day is not padded: day 5 of month index 0 reads "5 ", then the january string, then a
    // space and the year.
    literalDate += calendar.get(Calendar.DAY_OF_MONTH) + " ";

    switch (calendar.get(Calendar.MONTH)) {
      case Calendar.JANUARY:
        literalDate += context.getString(R.string.january);
        break;
      case Calendar.FEBRUARY:
        literalDate += context.getString(R.string.february);
        break;
      case Calendar.MARCH:
        literalDate += context.getString(R.string.march);
        break;
      case Calendar.APRIL:
        literalDate += context.getString(R.string.april);
        break;
      case Calendar.MAY:
        literalDate += context.getString(R.string.may);
        break;
      case Calendar.JUNE:
        literalDate += context.getString(R.string.june);
        break;
      case Calendar.JULY:
        literalDate += context.getString(R.string.july);
        break;
      case Calendar.AUGUST:
        literalDate += context.getString(R.string.august);
        break;
      case Calendar.SEPTEMBER:
        literalDate += context.getString(R.string.september);
        break;
      case Calendar.OCTOBER:
        literalDate += context.getString(R.string.october);
        break;
      case Calendar.NOVEMBER:
        literalDate += context.getString(R.string.november);
        break;
      case Calendar.DECEMBER:
        literalDate += context.getString(R.string.december);
        break;
      default:
        // Reached only for a month value outside the twelve constants above, such as
        // Calendar.UNDECIMBER in a calendar that has one.
        throw new IllegalArgumentException("Invalid month: " + calendar.get(Calendar.MONTH));
    }

    literalDate += " " + calendar.get(Calendar.YEAR);

    return literalDate;
  }

}
