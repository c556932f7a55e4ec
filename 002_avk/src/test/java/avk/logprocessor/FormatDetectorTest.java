/*
 * Runs JUnit 3 tests of format detection. testFormatDetectorAndDateExtraction runs
 * FormatDetector.detect on sample lines, re-parses each line with the chosen format and compares
 * the timestamp, formatted in US English without milliseconds. testQueryWithDetection copies a
 * config fixture into the working directory, loads a LogProcessor and runs a LogQuery to check the
 * date-stripped text and the detection message. setUp sends logging to the console before each
 * test.
 */
package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.LoggerUtils;
import avk.util.ProgressReporter;
import avk.util.Util;

import java.util.Calendar;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

public class FormatDetectorTest extends TestCase {
	
	public FormatDetectorTest (String name) {
		super (name);
	}
	
    public void testFormatDetectorAndDateExtraction() throws ApplicationException {

		validate (
			"jlaslasdfjkl Jan 21, 2005 3:21:00am klsdf", 
			"Jan 21, 2005 3:21:00 AM"
			);
			
		// Both M/d/y and d/M/y match at the same offset; detect replaces a result only when the
		// offset is strictly smaller, so the earlier grammar option, M/d/y, wins.
		validate (
			"[05/03/05 00:00:02] [main] INFO webservices - Log initalization complete.", 
			"May 3, 2005 12:00:02 AM"
			);
		
		// Matches via the "xxx" option, which skips the zone letters; hour 12 without am/pm stays
		// noon.
		validate (
			"DATETIME = Tue Apr 19 12:15:59 EDT 2005", 
			"Apr 19, 2005 12:15:59 PM"
			);
		
		// The month is a name here, read by parseMonth through the "d/M/y:h:m:s" option.
		validate (
			"10.32.171.116 - - [03/May/2005:00:00:15 -0400] \"GET /DCL/Enter_SuperFront HTTP/1.0\" 200 1564 \"Mozilla/4.0 (compatible; MSIE 4.01; Windows NT)\" \"-\" 205540", 
			"May 3, 2005 12:00:15 AM"
			);
		
		validate (
			"Wed Mar 17 14:26:58 2004", 
			"Mar 17, 2004 2:26:58 PM"
			);
		
		// The milliseconds are parsed, but the expected string omits them.
		validate (
			"04/28/2005 10:26:13:903 D (12184/1) jdoe 6.0.6: tableAndId2Oid is returning /ci/699", 
			"Apr 28, 2005 10:26:13 AM"
			);	
		
		validate (
			"[5/3/05 16:12:15:501 EDT]   710df7 SystemErr     R \tat com.ibm.ws.webcontainer.servlet.StrictServletInstance.doService(StrictServletInstance.java:110)", 
			"May 3, 2005 4:12:15 PM"
			);	
		
		// At the first offset, M reads 1 and the next literal '-' fails, so the match starts one
		// character later with "$day,$time".
		validate (
			"[1,10-21-2002,10:49:30] InitSrcDir()", 
			"Oct 21, 2002 10:49:30 AM"
			);	
		
		validate (
			"(Nov 24, 2003 12:01:18 PM), Install.product.install, com.installshield.product.actions.UninstallerJVMResolution, dbg.jvm, attempting to use the current JVM", 
			"Nov 24, 2003 12:01:18 PM"
			);
			
		// M.d.y fails at offset 0 because 2003 exceeds 12 and '2' is not a month letter, so y.M.d
		// takes over.
		validate (
			"2003.11.09 18:44:24.184 com.ibm.ucp.engine.UAProfAdapter <init>", 
			"Nov 9, 2003 6:44:24 PM"
			);
			
		validate (
			"Sat Jun 04 00:01:01 2005  : Version 6.0.0.139", 
			"Jun 4, 2005 12:01:01 AM"
			);
			
		validate (
			"5/5/03 10:17:56 AM - 1 - Emailer - Message sent to recipient: <#$>5550100<$#>.", 
			"May 5, 2003 10:17:56 AM"
			);
			
		validate (
			"11     4     05.05.09 11:49:54:351 EDT javax.naming.NameNotFoundException com.ibm.ws.naming.urlbase.UrlContext.lookup 1226", 
			"May 5, 2009 11:49:54 AM" // M.d.y is tried first; it was rejected only while 2009 lay > 90 days ahead
			);
			
		validate (
			"2005-06-01 15:55:47,957 - Velocimacro : allowInline = true : VMs can be defined inline in templates", 
			"Jun 1, 2005 3:55:47 PM"
			);
			
		validate (
			"03.04.05 15:55:47,957 - ", 
			"Mar 4, 2005 3:55:47 PM"
			);
			
		validate (
			"  Time: 23-JUL-03 11:17:16", 
			"Jul 3, 2023 11:17:16 AM" // y-M-d is tried first; it was rejected only while 2023 lay > 90 days ahead
			);							
		
		validate (
			"[10/31/02,10:24:33] MsiInstallProduct() returned 0", 
			"Oct 31, 2002 10:24:33 AM"
			);							
			
		// "h:m:s a" turns 4 PM into hour 16.
		validate (
			"51|4|01c4c8319c24718012c||Scheduler Event: started |300| 4:01:27 PM 11/11/2004|1|", 
			"Nov 11, 2004 4:01:27 PM"
			);							
			
		// 13 is over 12, so M/d/y fails and d/M/y is used.
		validate (
			"[13/03/05 00:00:02] [main] INFO webservices - Log initalization complete.", 
			"Mar 13, 2005 12:00:02 AM"
			);							
			
		validate (
			"203.0.113.24 - - [29/Jul/2005:02:40:16 -0400] GET / HTTP/1.1 200 5997 www.logsite.example - Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.0.3705)", 
			"Jul 29, 2005 2:40:16 AM"
			);							
    }
    
    /**
     * Re-parses with the detected format string instead of using result.logEntry, so the format is
     * proved to work on its own.
     */
    public void validate (String argLine, String argExpected) throws ApplicationException {
    	System.out.println ("----------------------------------------");
    	System.out.println ("----------------------------------------");
    	System.out.println ("----------------------------------------");
    	FormatDetector detector = new FormatDetector();
		FormatDetector.DetectionResult result = detector.detect (argLine);
		Assert.assertNotNull (result);
		System.out.println ("Line:      " + argLine);
		System.out.println ("Format:    " + result.re);	
		FastLineParser parser = new FastLineParser (result.re, null, null);
		LogEntry entry = new LogEntry (null, null, null);
		boolean matched = parser.parse (argLine, entry);	
		Assert.assertTrue (matched);
		Calendar testDate = entry.getTimestamp();
		String extractedDateString = new java.text.SimpleDateFormat("MMM d, yyyy h:mm:ss a", java.util.Locale.US).format(testDate.getTime()); // toLocaleString varies with locale and JDK
		System.out.println ("Extracted: " + extractedDateString);
		System.out.println ("Expected:  " + argExpected);
		Assert.assertEquals (extractedDateString, argExpected);
    }
    
	public void testQueryWithDetection() throws ApplicationException {
		// Overwrites config.xml in the current working directory, so the test depends on running
		// from the project root.
		Util.copyFile ("testcases7/FormatAutodetect/logs.xml", "config.xml");
		LogProcessor processor = LogProcessor.loadFromHomeDir (".");
		ProgressReporter statusWriter = null;		
		Calendar date = Calendar.getInstance();
		// Month 11 is December because Calendar months are zero-based.
		date.set (2000, 11, 13, 0, 1, 30);
		date.set(Calendar.MILLISECOND, 0);		
		LogQuery query = new LogQuery (date, null, processor.getLogSources(), 1 /*start before*/, statusWriter);		
		List entries = query.execute();	
		LogEntry entry = (LogEntry) entries.get (0);
		// The matched date span is cut out, leaving the brackets and the zone offset around it.
		Assert.assertEquals (entry.getText(), "10.35.33.27 - - [ -0500] test1 line1");
		Assert.assertTrue(query.getUserMessages().indexOf ("Automatic detection found 'd/M/y:h:m:s' pattern in the log") >= 0);		
	}     
	
	protected void setUp() throws Exception {
		// Runs before each test method.
		LoggerUtils.initializeForConsole();		
	}
}
