/*
 * Converts between Calendar values and a fixed two-digit-year text form, and replaces every
 * occurrence of a literal substring without regular expressions.
 */
package avk.logprocessor.webapp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
	public static final String DATE_FORMAT = "MM/dd/yy HH:mm:ss";
	/**
	 * Builds a new formatter per call because SimpleDateFormat holds mutable state; a two-digit
	 * year resolves into a window around the current date.
	 */
	public static Calendar parseTime(String t) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat( DATE_FORMAT);
		Date date = formatter.parse(t);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);		
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public static String dateToString(Calendar cal) {
		SimpleDateFormat formatter = new SimpleDateFormat( DATE_FORMAT);
		return formatter.format(cal.getTime());
	}
	
	private static int extractNumber( String s, int pos) {
		String str = s.substring(pos, pos+2);
		return Integer.parseInt(str);
	}
	
	/**
	 * Resumes searching after each match, so matches never overlap: replacing "aa" with "b" in
	 * "aaa" gives "ba".
	 */
	public static String stringReplace( String s, String from, String to) {
		if( s==null) return null;
		if( from==null || from.equals("")) return s;
		
		StringBuffer buff = new StringBuffer();
		int start = 0;
		while( true) {
			int pos = s.indexOf(from, start);
			if( pos < 0) {
				buff.append(s.substring(start));
				break;
			}
			buff.append(s.substring(start, pos)).append(to);
			start = pos + from.length();
		}
		
		return buff.toString(); 
	}
}
