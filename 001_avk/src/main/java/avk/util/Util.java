package avk.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class Util {
	
	/**
	 * Third part of generateGlobalId; it grows by one on every call.
	 */
	private static long idSequence = 0;
	private static Random random = null;

	/**
	* Contains names of months (first three characters)
	*/
	public static String[] MONTH_NAMES = new String[] {
		"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	private static int COPY_BUFFER_SIZE = 1024;

	private static Logger logger = LoggerUtils.getLogger(Util.class);

	/**
	 * Copies data from one stream to another. Uses buffer provided by argBuffer parameter
 	 */
	public static void copyStreamData(InputStream argInput, OutputStream argOutput, byte[] argBuffer) throws IOException {
		// Neither stream is closed here; the caller owns both.
		int readCount;
		while (true) {
			readCount = argInput.read(argBuffer);
			// read returns -1 at end of stream; an empty buffer makes it return 0, which also ends
			// the copy at once.
			if (readCount <= 0) {
				return;
			}
			argOutput.write(argBuffer, 0, readCount);
		}
    }

	/**
	 * Copies data from one stream to another. Uses buffer provided by argBuffer parameter
 	 */
	public static void copyStreamData(Reader argInput, Writer argOutput, char[] argBuffer) throws IOException {
		int readCount;
		while (true) {
			readCount = argInput.read(argBuffer);
			if (readCount <= 0) {
				return;
			}
			argOutput.write(argBuffer, 0, readCount);
		}
    }

	/**
	 * Loads a resource specified by argResourcePath and copies it's data to argFile.
	 */
	public static void copyResourceToFile(ClassLoader argClassLoader, String argResourcePath, String argFile) {
		// A missing resource raises ApplicationError, not IOException.
		InputStream input = argClassLoader.getResourceAsStream(argResourcePath);
		if (input == null) {
			throw new ApplicationError("Unable to find resource " + argResourcePath);
		}
		try (input; OutputStream output = new FileOutputStream(argFile)) {
			byte[] buffer = new byte[1000];
			copyStreamData(input, output, buffer);
		} catch (IOException e) {
			throw new ApplicationError("Unable to copy data to " + argFile);
		}
	}

	/**
	 * Formats string so it will have specified size
	 */
	public static String formatString(String what, int size, int min, int max) {
		// Null is padded as the text "null".
		if (what == null) {
			what = "null";
		}
		// We don't want cr's to be inside virtual data
		if (what.indexOf("\n") >= 0) {
			// Text with a newline comes back unchanged, neither padded nor cut.
			return what;
		}
		// Fix the size being not ok
		if (size > max) {
			size = max;
		}
		// max is applied before min, so if min exceeds max the size becomes min. Example: ("abc",
		// 6, 2, 10) gives "abc   " and ("abcdef", 4, 2, 10) gives "abcd".
		if (size <= min) {
			size = min;
		}
		// Make what fit the size (cut if needed)
		if (what.length() > size) {
			what = what.substring(0, size);
		}
		int sbSize = size - what.length(); //sbSize is the number of spaces you need to add
		// Fill with spaces
		StringBuffer sb = new StringBuffer(sbSize);
	    for (int i = 0; i < sbSize; i++) {
			sb.insert(0, ' ');
		}
		sb.insert(0, what);
		return new String(sb);
	}

	/**
	 * Converts date to string in the "HH:mm MM/dd/yy" format.
	 */
	public static String dateToString(Date aDate)
	{
		if (aDate == null) {
			return null;
		}
		// Uses the default time zone.
		GregorianCalendar lCalendar = new GregorianCalendar();
		lCalendar.setTime(aDate);
		
		String lDate = calendarToString(lCalendar);
		
		return lDate;
	}

	/**
	 * Converts string in the "HH:mm MM/dd/yy" format to date
	 */
	public static Date stringToDate(String aString)
	{
		if (aString == null) {
			return null;
		}
		// The cast holds because stringToCalendar always builds a GregorianCalendar.
		GregorianCalendar lCalendar = (GregorianCalendar)Util.stringToCalendar(aString);
		return lCalendar.getTime();
	}

	public static Calendar stringToCalendar(String lValue) {
		// Splits on colon, space and slash: "14:05 03/07/09" gives hour 14, minute 5, month 3, day
		// 7 and year 9, which becomes 2009. Fewer than five tokens or a non-number throws.
		StringTokenizer st = new StringTokenizer(lValue, ": /");
		int lHours = Util.toNumber(st.nextToken());
		int lMinutes = Util.toNumber(st.nextToken());	
		int lMonth = Util.toNumber(st.nextToken());	
		int lDay = Util.toNumber(st.nextToken());	
		int lYear = Util.toNumber(st.nextToken());
		return new GregorianCalendar(lYear+2000, lMonth-1, lDay, lHours, lMinutes);
	}
	
	public static String calendarToString(Calendar aCalendar) {
		// Calendar months start at 0, hence +1 here and -1 when parsing. March 7, 2009 at 14:05
		// gives "14:05 03/07/09".
		String lDate = padd(aCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + 
									padd(aCalendar.get(Calendar.MINUTE)) + " " + 
									padd(aCalendar.get(Calendar.MONTH)+1) + "/" + 
									padd(aCalendar.get(Calendar.DAY_OF_MONTH)) + "/" + 
									padd(aCalendar.get(Calendar.YEAR)-2000);

		return lDate;
	}
	
	private static String padd(int aNumber) {
		// Pads to two digits only, for example 7 becomes "07".
		if (aNumber < 10) return "0" + aNumber;
		return "" + aNumber;
	}

	private static int toNumber(String lNumber) {
		return Integer.parseInt(lNumber);
	}

	/**
	 * Gets value corresponding to key aKey from string. Expected format of the string is: Key1 : Value1; Key2: Value2 ...
	 */
	public static String getValueByKey(String aDescription, String aKey) {
		// Colons and semicolons both split, so tokens must alternate key, value. In "a: 1; b: 2",
		// key "b" gives "2". Both sides are trimmed, and the first match wins.
		StringTokenizer lST = new StringTokenizer(aDescription, ":;");
		String lKey, lValue;
		while (lST.hasMoreTokens()) {
			lKey = lST.nextToken().trim();
			lValue = lST.nextToken().trim();
			if (aKey.equals(lKey)) {
				return lValue;
			}
		}
		return null;
	}

	/**
	 * Gets key corresponding to value aValue from string. Expected format of the string is: Key1 : Value1; Key2: Value2 ...
	 */
	public static String getKeyByValue(String aDescription, String aValue) {
		// The same pairing as getValueByKey; it returns the first key whose value matches.
		StringTokenizer lST = new StringTokenizer(aDescription, ":;");
		String lKey, lValue;
		while (lST.hasMoreTokens()) {
			lKey = lST.nextToken().trim();
			lValue = lST.nextToken().trim();
			if (aValue.equals(lValue)) {
				return lKey;
			}
		}
		return null;
	}

	/**
	* Perform the text replacement.
	*/
	public static String replace(String argSource, String argFrom, String argTo) {
		// argFrom must not be empty. Matches are replaced left to right without overlap: replacing
		// "aa" with "b" in "aaa" gives "ba".
		StringBuffer buffer = new StringBuffer(argSource.length());
		int position = 0;
		// Avoid using regular expressions for the sake of performance
		while (true) {
			int index = argSource.indexOf(argFrom, position);
			if (index == -1) {
				// No more substitutions
				String restOfSource = argSource.substring(position);
				buffer.append(restOfSource);
				return buffer.toString();
			}

			// There is substitution, process it
			String before = argSource.substring(position, index);
			buffer.append(before);
			buffer.append(argTo);
			// The scan resumes after the match, so text from argTo is never scanned again;
			// replacing "a" with "aa" ends.
			position = index + argFrom.length();
		}
	}

	/**
	* Performs case-insensetive replace.
	*/
	public static String replaceIgnoreCase(String argSource, String argFrom, String argTo) {
		StringBuffer buffer = new StringBuffer(argSource.length());
		int position = 0;
		// Avoid using regular expressions for the sake of performance
		while (true) {
			int index = Util.indexOfIgnoreCase(argSource, argFrom, position);
			if (index == -1) {
				// No more substitutions
				String restOfSource = argSource.substring(position);
				buffer.append(restOfSource);
				return buffer.toString();
			}

			// There is substitution, process it
			String before = argSource.substring(position, index);
			buffer.append(before);
			buffer.append(argTo);
			// The scan resumes past the match, as in replace.
			position = index + argFrom.length();
		}
	}

	/**
	 * Find a character except characters in aChars
	 */
	public static int indexOfNot(String aSource, String aChars) {
		// Returns the first index whose character is not in aChars, or -1 when every character is,
		// including for an empty source. ("  x", " ") gives 2.
		for (int i = 0; i < aSource.length(); i++) {
			String lChar = new Character(aSource.charAt(i)).toString();
			if (aChars.indexOf(lChar) == -1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Copy one file into the other
	 */
	public static void copyFile(String argSourceFile, 
								String argTargetFile) throws ApplicationException {
		logger.debug("Copying file " + argSourceFile + " to " + argTargetFile);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			byte[] buffer = new byte[COPY_BUFFER_SIZE];
			fis = new FileInputStream(argSourceFile);
			fos = new FileOutputStream(argTargetFile);
			while (true) {
				int count = fis.read(buffer);
				// With a non-empty buffer a count of 0 cannot occur; -1 marks the end.
				if (count < 0) break;
				fos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			throw new ApplicationException("Error copying file " + argSourceFile + " to " + argTargetFile, e);
		} finally {
			// Close errors are only logged, so they never replace the copy's own exception.
			try {
				if (fis != null) fis.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				logger.error("Unable to close " + argSourceFile + " or " + argTargetFile, e);
			}
		}
    }

	/**
	 * Writes string to file
	 */
	public static void writeFile(String argFileName, String argContent) throws ApplicationException {
		try (FileOutputStream fos = new FileOutputStream(argFileName)) {
			// getBytes uses the platform default charset.
			fos.write(argContent.getBytes());
		} catch (IOException e) {
			throw new ApplicationException("Unable to write to file " + argFileName, e);
		}
	}

	public static String readFile(String argFileName) throws ApplicationException {
		try (FileInputStream fis = new FileInputStream(argFileName)) {
			return readStream(fis);
		} catch (IOException e) {
			throw new ApplicationException("Unable to read file " + argFileName, e);
		}
    }

	public static String readStream(InputStream argInputStream) throws IOException {
		StringBuffer result = new StringBuffer();
		while (true) {
			int c = argInputStream.read();
			if (c < 0) {
				break;
			}
			// Each byte becomes the char of the same value, 0 to 255.
			result.append((char)c);
		}
		return result.toString();
	}

	/**
	 * Encodes special HTML characters (like <, >, ...) so that the resulting string is ok to be put as HTML
	 */
	public static String htmlEncodeText(String argText) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < argText.length(); i++) {
			char c = argText.charAt(i);
			switch (c) {
				case '<': buffer.append("&lt;"); break;
				case '>': buffer.append("&gt;"); break;
				case '&': buffer.append("&amp;"); break;
				// Newlines become line breaks in the HTML.
				case '\n': buffer.append("<br>"); break;
				default: buffer.append(c); break;
			}
		}
		return buffer.toString();
	}

	/**
	 * Checks if argWhere contains argSubString at position argStartWith. The comparison is case insensitive
	 */
	public static boolean startsWithIgnoreCase(String argWhere, String argSubString, int argStartWith) {
		// Start and end index are the same, so only position argStartWith is tried.
		int idx = findIgnoreCase(argWhere, argSubString, argStartWith, argStartWith);
		return idx == argStartWith;
	}

	/**
	 * Equivalent to argWhere.indexOf(argSubString) but disregards character case (upper case 'A' is equal to lower case 'a')
	 */
	public static int indexOfIgnoreCase(String argWhere, String argSubString, int argStartWith) {
		return findIgnoreCase(argWhere, argSubString, argStartWith, argWhere.length());
	}

	/**
	 * Internal method for startsWithIgnoreCase and indexOfIgnoreCase
	 */
	private static int findIgnoreCase(String argWhere, String argSubString, int argStartIndex, int argEndIndex) {
		// count is the last start index where argSubString still fits: length 10 and substring 3
		// give 7. It is then capped by argEndIndex.
		int count = argWhere.length() - argSubString.length();
		int i, j;
		if (argEndIndex < count) {
			count = argEndIndex;
		}
		for (i = argStartIndex; i <= count; i++) {
			for (j = 0; j < argSubString.length(); j++) {
				// Characters are compared after upper-casing each one.
				if (Character.toUpperCase(argWhere.charAt(i + j)) != Character.toUpperCase(argSubString.charAt(j))) {
					break;
				}
			}
			if (j == argSubString.length()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Converts month name to a number with January == 1, February == 2, etc.
	 */
	public static int getMonthNumber(String argName) {
		String ucName = argName.toUpperCase();
		for (int i = 0; i < MONTH_NAMES.length; i++) {
			// A prefix match, so "January" and "jan" both give 1; unknown names give -1.
			if (ucName.startsWith(MONTH_NAMES[i])) {
				return i + 1;
			}
		}
		return -1;
	}

	/** Characters that a mask matches as themselves, escaped for the pattern; the backslash first. */
	private static final String RE_SPECIAL_CHARACTERS = "\\.()[]{}+?^$|";

	/**
	 * Method that checks if string argName matches wildcard argMask (wildcard is *).
	 */
	public static boolean matchMask(String argName, String argMask) throws ApplicationException {
		// An empty mask matches everything.
		if (argMask.length() == 0) {
			return true;
		}
		String rePattern = argMask;
		// Regular expression characters, the dot among them, are escaped before '*' becomes ".*"; in
		// the other order the dot of ".*" would be escaped too. "*.txt" becomes "^.*\.txt$".
		for (int i = 0; i < RE_SPECIAL_CHARACTERS.length(); i++) {
			String c = RE_SPECIAL_CHARACTERS.substring(i, i + 1);
			rePattern = Util.replace(rePattern, c, "\\" + c);
		}
		rePattern = Util.replace(rePattern, "*", ".*");
		rePattern = "^" + rePattern + "$";
		try {
			RE re = new RE(rePattern);
			return re.match(argName);
		} catch (RESyntaxException e) {
			throw new ApplicationException("Unable to process RE pattern [" + rePattern + "]", e);
		}
	}

/**
 * Compares two strings. Null is equal to null
 */ public static boolean equal(String argString1, String argString2) {
	 if (argString1 == null) {
		 return argString2 == null;
	 } else {
		 return argString1.equals(argString2);
	 }
 }

	public static String matchFirst(String argRegularExpression, String argLine, boolean argMultiline) {
		try {
			// Returns group 1, so the expression needs a parenthesized group; gives null when
			// nothing matches.
			RE re = new RE(argRegularExpression, argMultiline ? RE.MATCH_MULTILINE : RE.MATCH_SINGLELINE);
			boolean matched = re.match(argLine);
			if (!matched) {
				return null;
			}
			return re.getParen(1);
		} catch (RESyntaxException e) {
			e.printStackTrace();
			throw new Error(e.toString());
		}
    }

	public static boolean contains(String argString1, String argString2) {
		return argString1.indexOf(argString2) >= 0;
	}

	public static int execute(String argOperatingSystemCommand, StringBuffer argOutputBuffer, boolean argTerminateIfFails) throws ApplicationException {
		return CommandProcessor.execute(argOperatingSystemCommand, null, null, argOutputBuffer, argTerminateIfFails);
	}

	public static String execute(String argCommand) throws ApplicationException {
		StringBuffer output = new StringBuffer();
		// Always asks to terminate on failure, then returns the collected output.
		execute(argCommand, output, true);
		return output.toString();
	}

	public static Calendar parseCalendarDate(String argDate) {
		try {
			// This format differs from dateToString, for example "03/07/09 14:05:30".
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
			Date result = format.parse(argDate);
			Calendar c = Calendar.getInstance();
			c.setTime(result);
			return c;
		} catch (ParseException e) {
			throw new ApplicationError("Error parsing date '" + argDate + "'", e);
		}
	}

	public static boolean filesEqual(String argFile1, String argFile2) {
		try {
			InputStream input1 = new FileInputStream(argFile1);
			InputStream input2 = new FileInputStream(argFile2);
			int c1;
			int c2;
			while (true) {
				c1 = input1.read();
				c2 = input2.read();
				// Compares byte by byte; a differing byte or one file ending first gives false,
				// and both ending together gives true.
				if (c1 != c2 || c1 < 0) break;
			}
			input1.close();
			input2.close();
			return c1 == c2;
		} catch (IOException e) {
			throw new ApplicationError("Error comparing files " + argFile1 + " and " + argFile2, e);
		}
	}

	public static String prependLines(String argText, String argPrefix) {
		StringBuffer result = new StringBuffer();
		// Splits on \n and \r, so blank lines are dropped and \r\n is one break. Lines are
		// rejoined with \n and get no trailing newline: "a\n\nb" with "> " gives "> a\n> b".
		StringTokenizer st = new StringTokenizer(argText, "\n\r");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			result.append(argPrefix);
			result.append(line);
			if (st.hasMoreTokens()) {
				result.append('\n');
			}
		}
		return result.toString();
	}

	/**
	 * Returns input stream for a resource located on the same path as a package class specified in argPackageRepresentative.
	 */
	public static InputStream getResourceAsStream(Class argPackageRepresentative, String argResourceName) {
		ClassLoader classLoader = argPackageRepresentative.getClassLoader();
		String classPackageName = argPackageRepresentative.getPackage().getName();
		String classPackagePath = classPackageName.replace('.', '/');
		// Class loader paths have no leading slash: avk.util.Util with "x.txt" gives
		// "avk/util/x.txt".
		String resourceFullPath = classPackagePath + "/" + argResourceName;
		InputStream stream = classLoader.getResourceAsStream(resourceFullPath);
		if (stream == null) {
			throw new ApplicationError("Resource [" + resourceFullPath + "] can not be found");
		}
		return stream;
	}

	/**
	 * Generates id from the current time, a random number and a sequence counter.
	 */
	public static String generateGlobalId() {
		long firstPart = System.currentTimeMillis();
		long secondPart = getRandom().nextLong();
		long thirdPart = idSequence++;
		// Three base-30 upper-case parts joined by dots. The random part can be negative and start
		// with '-', and the sequence separates ids made in the same millisecond.
		return 	Long.toString(firstPart, 30).toUpperCase() + 
				"." +
				Long.toString(secondPart, 30).toUpperCase() + 
				"." +
				Long.toString(thirdPart, 30).toUpperCase();
	}

	/**
	 * Get random generator for application-wide use
	 */
	public static Random getRandom() {
		// Created on first use, seeded from the clock.
		if (random == null) {
			random = new Random(System.currentTimeMillis() + 2L);
		}
		return random;
	}
}
