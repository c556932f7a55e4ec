/*
 * Holds license terms (maximum log files, multi-log queries, expiry day) and converts them to and
 * from a key of the form "maxLogs=N,multiQueries=B,expires=MM/dd/yyyy;checksum". generateKey
 * serialises the fields and appends hash of that text. setKey only stores a key; parseKey must
 * then be called to check the checksum and load the fields. A negative maxLogFiles means
 * unlimited, and a null expiry means never.
 */
package avk.logprocessor;

import avk.util.ApplicationError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Licensing model
 * 
 * License key is just a set of simple fields. 
 * Minor attempt is made to avoid tampering with the key by applying
 * simple hash function (base 12 encoded) to the list of fields
 * 
 */

public class License {
	
	/**
	 * A negative value is written as "unlimited" by generateKey and read back as -1 by setField.
	 */
	private int maxLogFiles;
	
	private boolean multiLogQueries;
	
	/**
	 * Null means no expiry; otherwise midnight at the start of the expiry day.
	 */
	private Calendar expires;
	
	private String key;
	
	private static String FIELD_MAX_LOG_FILES = "maxLogs";
	private static String FIELD_MULTI_LOG_QUERIES = "multiQueries";
	private static String FIELD_EXPIRES = "expires";
	private static String VALUE_NEVER = "never";
	private static String VALUE_UNLIMITED = "unlimited";
	/**
	 * One pattern for both writing and reading the expires field.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat ("MM/dd/yyyy");
	
	public int getMaxLogFiles ()
	{
		return maxLogFiles;
	}
	
	public void setMaxLogFiles (int argMaxLogFiles)
	{
		maxLogFiles = argMaxLogFiles;
	}
	
	public boolean isMultiLogQueries ()
	{
		return multiLogQueries;
	}
	
	public void setMultiLogQueries (boolean argMultiLogQueries)
	{
		multiLogQueries = argMultiLogQueries;
	}
	
	public Calendar getExpires() {
		return expires;
	}
	
	/**
	 * Truncates the caller's Calendar in place to midnight, so the license counts as expired from
	 * just after the start of that day.
	 */
	public void setExpires (Calendar argExpires) {
		if (argExpires != null) {
			argExpires.set (Calendar.MINUTE, 0);
			argExpires.set (Calendar.HOUR_OF_DAY, 0);
			argExpires.set (Calendar.SECOND, 0);
			argExpires.set (Calendar.MILLISECOND, 0);
		}
		expires = argExpires;
	}
	
	/**
	 * True only strictly after the expiry instant; a null expiry never expires.
	 */
	public boolean isExpired() {
		if (expires == null) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		if (now.after(expires)) {
			return true;
		}
		return false;
	}

	public String getKey() {
		return key;
	}
	
	/**
	 * Sets the key; fields are set from it by parseKey
	 * @param argKey
	 */
	public void setKey(String argKey) {
		key = argKey;
	} 
	
	/**
	 * Generates key from fields
	 */
	public void generateKey () {
		String expiresString = expires == null ? VALUE_NEVER : format.format(expires.getTime());
		String data = 
						FIELD_MAX_LOG_FILES + "=" + (maxLogFiles < 0 ? VALUE_UNLIMITED : ("" + maxLogFiles)) + "," +						
						FIELD_MULTI_LOG_QUERIES + "=" + multiLogQueries + "," + 
						FIELD_EXPIRES + "=" + expiresString;			
		// The checksum covers exactly the text before ';', so parseKey can recompute it from that
		// part alone.
		key = data + ";" + hash (data);
	}
	
	/**
	 * generates hash of the string
	 * 
	 * @param argInput
	 * @return
	 */
	public static String hash (String argInput) {
		// Starts at 13211 and adds c*32213*(i+2) + i*c for each character, then renders the sum in
		// base 12; for "a" (97) the sum is 13211 + 6249322 = 6262533.
		long summ = 13211;
		for (int i = 0; i < argInput.length(); i++) {
			int c = argInput.charAt (i);
			summ += c * 32213 * (i + 2) + i * c;
		}
		String result = Long.toString (summ, 12);
		return result;
	}
	
	/**
	 * Sets fields from key
	 */
	public void parseKey() {
		// Requires key to be set and to contain ';'; the split is at the first ';'.
		int idx = key.indexOf (';');
		String data = key.substring (0, idx);
		// This local shadows the field and holds only the checksum part.
		String key = this.key.substring (idx + 1);
		// A mismatch throws before any field is changed.
		if (! key.equals (hash (data))) {
			throw new ApplicationError ("Invalid license key");
		}
		// Each comma-separated token is name=value; setField ignores names it doesn't know.
		StringTokenizer st = new StringTokenizer (data, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int pos = token.indexOf ('=');
			String name = token.substring (0, pos);
			String value = token.substring (pos + 1);
			setField (name, value);
		}
	}
	
	private void setField (String argName, String argValue) {
		if (FIELD_MAX_LOG_FILES.equals (argName)) {
			if (VALUE_UNLIMITED.equals (argValue)) {
				maxLogFiles = -1;
			} else {
				// A non-numeric value throws NumberFormatException.
				maxLogFiles = Integer.parseInt (argValue); 
			}
		}
		if (FIELD_MULTI_LOG_QUERIES.equals (argName)) {
			// Anything other than "true", ignoring case, gives false.
			multiLogQueries = Boolean.valueOf (argValue).booleanValue(); 
		}
		if (FIELD_EXPIRES.equals (argName)) {
			if (VALUE_NEVER.equals (argValue)) {
				expires = null;
			} else {
				try {
					Date date = format.parse (argValue);
					Calendar c = Calendar.getInstance();
					c.setTime (date);
					// Going through setExpires applies the midnight truncation.
					setExpires (c);
				} catch (ParseException e) {
					throw new ApplicationError ("Unalbe to parse expiration date");
				}
			}
		}		
	}
	
	/**
	 * return default license
	 * 
	 * @return
	 */
	public static License getDefaultLicense() {
		// Defaults: three log files, no multi-log queries, no expiry.
		License lic = new License();
		lic.setExpires(null);
		lic.setMaxLogFiles(3);
		lic.setMultiLogQueries(false);
		return lic;
	}
	
	/**
	 * returns max log files as text
	 * 
	 * @return
	 */
	public String getMaxLogFilesText () {
		return maxLogFiles < 0 ? "unlimited" : ("" + maxLogFiles);
	}
}
