/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a Dutch relative-age phrase ending in " geleden",
 * measured from the current time with Joda-Time. The two getAge overloads ignore their arguments
 * and return a fixed text. getTimeAgo parses the timestamp in the default time zone and picks the
 * coarsest unit that fits, from minutes up to years.
 */
package nl.talbenix.tjuna.groeigids.utils;

import android.annotation.SuppressLint;
import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;

@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class AgeCalculator {

    public static String getAge(Date beginDate, Boolean babyBorn) {
    	return "AGECALCULATOR";
    }

    public static String getAge(Date beginDate, Date eventDate, Boolean babyBorn) {
    	return "AGECALCULATOR";
    }

    @SuppressLint("DefaultLocale")
	public static String getTimeAgo(String dateTimeString) {
    	String result;
    	Calendar cal = Calendar.getInstance();
    	Date startDate = null, endDate = null;
    	endDate = cal.getTime();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	// If parsing fails, the exception is only printed and startDate stays null. Joda treats a
    	// null instant as now, so the result becomes "0 minuten geleden".
    	try {
			startDate = sdf.parse(dateTimeString);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

    	DateTime start = new DateTime(startDate);
    	DateTime end = new DateTime(endDate);
    	// calculate the differences
    	int days = Days.daysBetween(start, end).getDays();
    	int weeks = Weeks.weeksBetween(start, end).getWeeks();
    	int months = Months.monthsBetween(start, end).getMonths();
    	int years = Years.yearsBetween(start, end).getYears();

    	// Units follow these thresholds: under 7 days gives days, hours or minutes; 7 days up to
    	// 12 weeks gives weeks; then months up to 15; then years with leftover months.
    	if(days<7){
    		result = days +" "; 
    		if(days<1){
        		int minutes = Minutes.minutesBetween(start, end).getMinutes();
        		int hours = Hours.hoursBetween(start, end).getHours();
        		if(hours<1) {
        			result = Integer.toString(minutes);
        			result += ((minutes==1) ? " minuut" : " minuten");
        		} else {
        			result = Integer.toString(hours);
        			result += ((hours==1) ? " uur" : " uren");
        		}
    		} else {
    			// result already ends in a space here, giving for example "3 dagen geleden" or "1
    			// dag geleden".
    			result += ((days==1) ? "dag" : "dagen");
    		}
    	} else if (weeks<13) {
    		result = weeks+" weken";
    	} else {
    		if(months<16) {
    			result = months+" maanden";
    		} else {
    			// Removes whole years from the month count. For 40 months, years is 3, so months
    			// becomes 4 and the text is "3, 4 jaar geleden".
    			months-=years*12;
    			result = String.format("%d, %d jaar", years, months);
    		}
    	}
    	result+=" geleden";
    	return result;

    }

}
