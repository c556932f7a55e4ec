package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.LoggerUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Detects log file format
 * 
 * Contains grammar specification and implements syntax parser
 * to generate all possible formats
 * 
 * Then it applies these formats to the log file and figures out
 * which format works best 
 * 
 */
class FormatDetector {
	
	private static Logger logger = LoggerUtils.getLogger (FormatDetector.class);	
	
	private static final String [][] GRAMMAR = new String [][] {
		{"$time", "h:m:s:S a", "h:m:s:Sa", "h:m:s:S", "h:m:s.S a", "h:m:s.Sa", "h:m:s.S", "h:m:s,S", "h:m:s a", "h:m:sa", "h:m:s", "h.m.s.S", "h.m.s", "h:m a", "h:ma", "h:m"},
		{"$yday", "M/d/y", "M.d.y", "M-d-y", "M d, y", "d/M/y", "y\\M\\d", "y.M.d", "y-M-d", "d-M-y"},
		{"$mday", "M d"},
		{"$day", "$yday", "$mday"},
		{"$all", "$mday $time y", "$mday $time xxx y", "$day $time", "$time $day", "$day, $time", "$day,$time", "$day:$time", "$time:$day"}
	};
		
	public FormatDetector() {	
	}
		
	public DetectionResult detect (String argInput) throws ApplicationException {
		logger.debug ("Launching detection on: [" + argInput + "]");
		List detectedOptions = new ArrayList();
		detectVariant (argInput, "$all", detectedOptions);
		DetectionResult bestResult = null;
		for (int i = 0; i < detectedOptions.size(); i++) {
			DetectionResult result = (DetectionResult) detectedOptions.get (i);
			if (bestResult == null || bestResult.logEntry.getDateIndex() > result.logEntry.getDateIndex()) {
				bestResult = result;		
			}
		}
		logger.debug ("Format selected: [" + (bestResult == null? "none" : bestResult.re) + "]");
		return bestResult;
	}
	
	/**
	 * Recursive function that drills down to substitute all placeholders 
	 * generating all possible variants of regular expressions that can be used
	 * for matching the log format
	 */
	private void detectVariant (String argInput, String argVariant, List argDetectedOptions) throws ApplicationException {
		String [] entry = findFirstEntry (argVariant);
		if (entry == null) {
			detectTerminal (argInput, argVariant, argDetectedOptions);
			return;
		}		
		String entryName = entry [0];
		int idx = argVariant.indexOf (entryName);
		String before = argVariant.substring	(0, idx);
		String after = argVariant.substring(idx + entryName.length());
		for (int i = 1; i < entry.length; i++) {
			String childVariant = entry [i];
			String option = before + childVariant + after;
			detectVariant (argInput, option, argDetectedOptions);
		}
	}
	
	/**
	 * Tests whether the regular expression matches the input
	 */
	private void detectTerminal (String argInput, String argRegularExpression, List argDetectedOptions) throws ApplicationException {
		String message = "Trying option: " + argRegularExpression;
		FastLineParser parser = new FastLineParser (argRegularExpression, null, null);
		LogEntry entry = new LogEntry (null, null, null);
		boolean matched = parser.parse (argInput, entry);
		if (! matched) {
			logger.debug (message + " - not matched");
			return;
		}
		logger.debug (message + " - matched [" + argInput.substring(entry.getDateIndex()));		
			
		// current time
		long currentTime = System.currentTimeMillis();
		long entryTime = entry.getTimestamp().getTime().getTime();
		long differenceInDays = (entryTime - currentTime) / 1000 / 60 / 60 / 24; // in days
		if (differenceInDays > 90) {
			logger.debug("rejected - future time");
			return;
		}
		
		// found new option
		DetectionResult result = new DetectionResult();
		result.re = argRegularExpression;
		result.logEntry = entry;
		argDetectedOptions.add(result);
		return;
	}
	
	/**
	 * Finds grammar entry by name
	 * @param argGrammarEntryName
	 * @return
	 */
	private static String [] findGrammarEntry (String argGrammarEntryName) {
		for (int i = 0; i < GRAMMAR.length; i++) {
			String [] entry = GRAMMAR [i];
			if (entry[0].equals (argGrammarEntryName)) {
				return entry;
			}
		}
		return null;
	}
	
	/**
	 * Finds first grammar element in the string
	 * used to decide in what order to replace grammar elements in template
	 * during sub-elements expansion
	 */
	private static String [] findFirstEntry (String argVariantString) {
		int bestIndex = -1;
		String [] bestEntry = null;
		for (int i = 0; i < GRAMMAR.length; i++) {
			String [] entry = GRAMMAR [i];
			int idx = argVariantString.indexOf (entry[0]);
			if (idx >= 0 && (bestIndex == -1 || bestIndex > idx)) {
				bestIndex = idx;
				bestEntry = entry;
			}	
		}
		return bestEntry;
	}
	
	/**
	 * returns the token unchanged
	 */
	static String variantToLogSourceToken (String argToken, String argVariant) {
		return argToken;
	}
    
	class DetectionResult {
		String re;
		LogEntry logEntry;
	}	

}
