/*
 * Finds a timestamp inside one log line by sliding a compact format (field letters y, M, d, h, m,
 * s, S, a and x, plus literal characters) over each start offset until it matches. On a match it
 * stores the offset, the parsed Calendar and the line with the date text cut out in a LogEntry.
 * The constructor compiles the optional exclude pattern once. parse(String, LogEntry) drops
 * excluded lines, then tries the primary format and, only if that fails, the alternative.
 * parseDate and its helpers share one ParsePosition, which each helper advances only on success.
 */
package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.Util;

import java.text.ParsePosition;
import java.util.Calendar;

import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;
import org.apache.regexp.RESyntaxException;

/**
 *
 * Parses single-line log input 
 * 
 * Optimized to avoid regular expression usage at runtime
 * Does not support regular expressions matching 
 * 
 *
 */
public class FastLineParser extends LineParser {
	
	/**
	 * Order matters: index 0 becomes ampm 1 (am) and index 1 becomes ampm 2 (pm) in parseDate.
	 */
	private static final String [] AMPM_VALUES = new String [] { "am", "pm" };
	
	/**
	 * Null when no exclude pattern was given, which turns exclusion off; otherwise shared by every
	 * parse call.
	 */
	private REProgram lineExcludeProgram = null;
	
	/**
	 * Creates new instance
	 * @param argFormat primary format
	 * @param argFormat2 alternative format
	 * @param argLineExcludePattern line exclude pattern
	 * @throws ApplicationException 
	 */
	public FastLineParser(String argFormat, String argFormat2, String argLineExcludePattern) throws ApplicationException {
		super (argFormat, argFormat2, argLineExcludePattern);	
		RECompiler compiler = new RECompiler();	
		String re = getLineExcludePattern();
		if (re != null) {
			try {
				// Compiling here makes a bad exclude pattern fail at construction with
				// ApplicationException, not once per line.
				lineExcludeProgram = compiler.compile(re);
			} catch (RESyntaxException e) {
				throw new ApplicationException ("Unable to compile regular expression [" + re + "]", e);
			}
		}
	}
	
	/**
	 * Exclude line and parse
	 * @return true if parsed
	 */
	public boolean parse (String argInputLine, LogEntry argParsingResult) {
		if (lineExcludeProgram != null) {
			// Only the matcher is built per line; the compiled program is reused.
			RE re = new RE (lineExcludeProgram);
			if (re.match(argInputLine)) {
				return false;
			}
		}
		// A failed attempt leaves argParsingResult untouched, because the helper writes to it only
		// after a date is found.
		boolean parsed = parse(argInputLine, getFormat(), argParsingResult);
		if (! parsed && getFormat2() != null) {
			parsed = parse(argInputLine, getFormat2(), argParsingResult);	
		} 
		return parsed;
	}
	
	/**
	 * Searches the line for the first position where the format matches a date
	 * and stores the date and the remaining text in the parsing result
	 * @param argInputLine line to parse
	 * @param argFormat date format
	 * @param argParsingResult parsing result
	 * @return true if a date was found
	 */
	private static boolean parse (String argInputLine, String argFormat, LogEntry argParsingResult) {
		// Declared outside the loop because after the break it holds the match offset used to cut
		// the text.
		int i = 0;
		Calendar foundDate = null;
		ParsePosition parsePos = new ParsePosition(0);
		// Offsets are tried left to right, so the leftmost match wins; an empty line never enters
		// the loop and yields false.
		for (; i < argInputLine.length(); i++) {
			// The reset is needed because a failed parseDate leaves the position advanced past the
			// fields it had already consumed.
			parsePos.setIndex(i);
			foundDate = parseDate (argInputLine, argFormat, parsePos);
			if (foundDate != null) {				
				argParsingResult.setDateIndex(i);
				break;
			}
		}
		if (foundDate == null) {
			return false;
		}
		// Example: for "ab 3:21 cd" with format "h:m", the match starts at 3 and ends at 7, so the
		// text becomes "ab " + " cd".
		String text = argInputLine.substring (0, i) + argInputLine.substring(parsePos.getIndex());
		argParsingResult.setText (text);
		argParsingResult.setTimestamp(foundDate);
		return true;
	}
			
	private static Calendar parseDate(String argLine, String argFormat, ParsePosition argParsePosition) {
		int hour = -1, minute = -1, second = -1, millis = -1, day = -1, year = -1, month = -1, ampm = -1;
		int i = argParsePosition.getIndex();
		int f = 0;
		// Stopping when the line runs out keeps charAt in range; the check after the loop then
		// rejects a format that was only partly consumed.
		for (f = 0; f < argFormat.length() && argParsePosition.getIndex() < argLine.length(); f++) {
			char fc = argFormat.charAt(f);
		    switch (fc) {		    
		    	case 'y':
		    			year = parseInt (argLine, argParsePosition, 0, 3000);
		    			if (year == -1) {
		    				return null;
		    			}
		    			// Two-digit years are windowed: 05 becomes 2005 and 85 becomes 1985.
		    			if (year < 70) {
		    				year += 2000;
		    			} else if (year < 100) {
		    				year += 1900;
		    			}
		    			break;
		    	case 'M':
		    			// Numeric month first, then a name: "May" fails parseInt and parseMonth
		    			// returns 5.
		    			month = parseInt (argLine, argParsePosition, 1, 12);
		    			if (month == -1) {
		    				month = parseMonth (argLine, argParsePosition);
			    			if (month == -1) {
			    				return null;
			    			}
		    			}
		    			// Calendar months are zero-based.
		    			month--;
		    			break;
		    	case 'd':
		    			day = parseInt (argLine, argParsePosition, 1, 31);
		    			if (day == -1) {
		    				return null;
		    			}		    				
		    			break;
		    	case 'h':
		    			hour = parseInt (argLine, argParsePosition, 0, 23);
		    			if (hour == -1) {
		    				return null;
		    			}
		    			break;
		    	case 'm':
		    			minute = parseInt (argLine, argParsePosition, 0, 59);
		    			if (minute == -1) {
		    				return null;
		    			}
		    			break;
		    	case 's':
		    			second = parseInt (argLine, argParsePosition, 0, 59);
		    			if (second == -1) {
		    				return null;
		    			}
		    			break;
		    	case 'S':
		    			// Digits are read greedily, so "957" fits but a four-digit run exceeds 999
		    			// and fails the match.
		    			millis = parseInt (argLine, argParsePosition, 0, 999);
		    			if (millis == -1) {
		    				return null;
		    			}
		    			break;
		    	case 'a':
		    			int arrayPos = parseString (argLine, argParsePosition, AMPM_VALUES);
		    			if (arrayPos == -1) {
		    				return null;
		    			}
		    			ampm = arrayPos + 1;
		    			break;	    			
		    	// Skips exactly one character of any kind; "xxx" skips a three-letter zone name.
		    	case 'x':
		    			int pPos = argParsePosition.getIndex();
		    			argParsePosition.setIndex  (pPos + 1);
		    			break;	    			
		    	default:
		    			// Any other format character, including spaces and punctuation, must equal
		    			// the line character exactly.
		    			int lPos = argParsePosition.getIndex();
		    			char l = argLine.charAt(lPos); 		
		    			if ( l != fc) {
		    				return null; 
		    			}
		    			argParsePosition.setIndex  (lPos + 1);
		    		break;
		    }
		}
		if (f < argFormat.length()) {
			return null;
		}
		// Holds the current time, so a missing year, month or day falls back to today's value.
		Calendar date = Calendar.getInstance();		
		
		if (hour == -1 || minute == -1) {
			// at least hours and minutes must be specified
			return null;
		}
		
		// With am, 12 becomes 0; with pm, 12 stays 12 and other hours get 12 added (4 pm becomes
		// 16). Without 'a' the hour is used as read.
		date.set (
				year < 0 ? date.get (Calendar.YEAR) : year, 
				month < 0 ? date.get (Calendar.MONTH) : month, 
				day < 0 ? date.get (Calendar.DATE) : day, 
				ampm < 0? hour: (ampm == 1?(hour == 12 ? 0 :hour) : (hour == 12 ? 12 : (hour + 12))), 
				minute, 
				second < 0 ? 0 : second);
		// set(y, M, d, h, m, s) keeps the current milliseconds, so they are set explicitly.
		date.set (Calendar.MILLISECOND, millis == -1 ? 0 : millis);
		return date;
	}
	
	/**
	 * Reads consecutive digits from the index; returns -1 without moving the index when there are
	 * none or the value is out of range. For example, "21," with range 1..31 gives 21 and moves
	 * the index by 2.
	 */
	private static int parseInt (String argLine, ParsePosition argParsePosition, int argMinValue, int argMaxValue) {		
		int idx = argParsePosition.getIndex();
		int value = 0;
		for (; idx < argLine.length(); idx++) {
			char c = argLine.charAt(idx);
			if (! Character.isDigit(c)) {
				break;
			}
			value = value * 10 + (c - '0');			
		}	
		if (idx == argParsePosition.getIndex()) {
			return -1;
		}
		
		if (value < argMinValue || value > argMaxValue) {
			return -1;
		} 
		argParsePosition.setIndex(idx);
		return value;
	}
	
	/**
	 * Decides the month from at most its first three letters, returning 1..12. On success it skips
	 * every following letter, so "Jul" and "July" are both consumed.
	 */
	private static int parseMonth(String argLine, ParsePosition argParsePosition) {
		int pos = argParsePosition.getIndex();
		// Requires at least four characters from the index, which also keeps the up to three
		// charAt reads below in range.
		if (pos + 3 >= argLine.length()) {
			return -1;
		}		
		int result = -1;
		// F, S, O, N and D decide alone; J, M and A need a second or third letter, e.g. "Jul": J,
		// then U is not A, so the third letter L gives 7.
		switch (Character.toUpperCase(argLine.charAt(pos ++))) {
			case 'J':
				if (Character.toUpperCase(argLine.charAt(pos)) == 'A') {
					result = 1;
					pos ++;
					break;
				}
				pos ++;
				switch (Character.toUpperCase(argLine.charAt(pos++))) {
					case 'N':
						result = 6;
						break;
					case 'L':
						result = 7;
						break;			
				}				
				break;
			case 'F':
				result = 2;				
				break;
			case 'S':
				result = 9;
				break;
			case 'O':
				result = 10;
				break;
			case 'N':
				result = 11;
				break;
			case 'D':
				result = 12;
				break;
			case 'M':
				pos ++;
				switch (Character.toUpperCase(argLine.charAt(pos++))) {
					case 'R':
						result = 3;
						break;				
					case 'Y':
						result = 5;
						break;
					default:
						break;
				}
				break;
			case 'A':
				switch (Character.toUpperCase(argLine.charAt(pos++))) {
					case 'P':
						result = 4;
						break;
					case 'U':
						result = 8;
						break;			
				}				
				break;
			}

		// On -1 the index is left where it was.
		if (result != -1) {
			// skip the rest of the month name
			while (pos < argLine.length() && Character.isLetter(argLine.charAt(pos))) {
				pos ++;
			}
			argParsePosition.setIndex(pos);
		}
		return result;
	}
	
	/**
	 * Returns the array index of the first value that starts at the current position, ignoring
	 * case, and moves the index past it.
	 */
	private static int parseString (String argLine, ParsePosition argParsePosition, String [] argValues) {
		int pos = argParsePosition.getIndex();
		for (int i = 0; i < argValues.length; i++) {
			String str = argValues [i];
			if (Util.startsWithIgnoreCase (argLine, str, pos)) {
				argParsePosition.setIndex (pos + str.length());
				return i;
			}
		}
		return -1;
	}
}
