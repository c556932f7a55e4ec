/*
 * JUnit 3 tests that drive Monitor through executeImpl with e-mail turned off. One test watches a
 * log file that a second LogSource on the same path writes to. Another runs a directory listing
 * and alarms while a trigger file exists. A third checks a command's raw output bytes, and a
 * fourth checks what lands in the history and command-output logs. Files are written in the
 * working directory and deleted at start and end; setUp prepares the processor's data directory so
 * monitor logs can be created.
 */
package avk.logprocessor;

import avk.util.LoggerUtils;
import avk.util.Util;

import java.io.File;
import java.io.FileWriter;

import junit.framework.Assert;
import junit.framework.TestCase;

public class MonitorTest extends TestCase
{

	public MonitorTest(String name)
	{
		super(name);
	}

	/**Test log monitoring procedure.
	 *
	 */

	public void testLogFormally() throws Exception
	{
		// Deleted first so entries left by an earlier failed run cannot match.
		new File("test.log").delete();

		LogProcessor processor = new LogProcessor();
		LogSource input = new LogSource("test log reader", "test.log");
		processor.addLogSource(input);
		Alarm alarm = new Alarm();
		alarm.setPattern("NullPointerException");
		alarm.setCondition(Alarm.CONDITION_MATCHED);

		LogSource output = new LogSource("test log generator", "test.log");

		output.writeLogEntry("this NullPointerException should be ignored");
		output.writeLogEntry("this NullPointerException should also be ignored");

		// The pause puts the monitor's creation timestamp after the two entries above; the first
		// run queries from creation time, so it must find nothing.
		Thread.sleep(10);

		Monitor monitor = new Monitor();
		monitor.setMonitorType(Monitor.TYPE_LOG_SOURCE);
		monitor.setMonitoredLogSource(input);
		monitor.setAlarm(alarm);
		monitor.setLogProcessor(processor);
		
		String result = monitor.executeImpl(false);
		Assert.assertNull(result);

		output.writeLogEntry("this NullPointerException should be caught");

		String result1 = monitor.executeImpl(false);

		// Each run reports only the entry written since the previous run, read back with a "[] "
		// prefix before its text.
		Assert.assertEquals(result1, "[] this NullPointerException should be caught");

		output.writeLogEntry("this forth NullPointerException should also be caught");

		String result2 = monitor.executeImpl(false);

		Assert.assertEquals(result2, "[] this forth NullPointerException should also be caught");

		output.writeLogEntry("this is not an alarming content");
		output.writeLogEntry("one more not alarming content");

		String result3 = monitor.executeImpl(false);

		// Neither new entry matches, and the window then moves past them, so the next run sees
		// only the fifth entry.
		Assert.assertNull(result3);

		output.writeLogEntry("this fifth NullPointerException should also be caught");

		String result4 = monitor.executeImpl(false);

		Assert.assertEquals(result4, "[] this fifth NullPointerException should also be caught");

		new File("test.log").delete();
	}

	/**Test command monitoring procedure.
	 *
	 */

	
	public void testCommandFormally() throws Exception
	{
		new File("testTrigger.txt").delete();
		new File("dirtrack.log").delete();		

		LogSource output = new LogSource("Dir Track", "dirtrack.log");
		// Relies on a dir command where Command runs; the listing of "." contains testTrigger.txt
		// only while that file exists.
		Monitor monitor = createCommandMonitor("dir");
		monitor.setLogDestination(output);
		
		LogProcessor processor = new LogProcessor();
		monitor.setLogProcessor(processor);

		String result1 = monitor.executeImpl(false);
		Assert.assertNull(
			result1);

		FileWriter w = new FileWriter("testTrigger.txt");
		w.write("lajksdf");
		w.close();

		String result2 = monitor.executeImpl(false);

		Assert.assertTrue(
			result2.indexOf("testTrigger.txt") >= 0);
			
		new File("testTrigger.txt").delete();
		
		String result3 = monitor.executeImpl(false);
		Assert.assertNull(
			result3);
			
		new File("testTrigger.txt").delete();
		new File("dirtrack.log").delete();		

	}

	public void testLocalCommandOutputKeepsItsBytes() throws Exception
	{
		Command command = new Command();
		command.setDirectory(".");
		command.setCommand("printf 'caf\\303\\251\\n'");
		StringBuffer output = new StringBuffer();
		Assert.assertEquals(0, command.run(output));
		// The expected string decodes the same bytes that the printf octal escapes emit, using the
		// platform default charset, so the output must come back byte for byte.
		Assert.assertEquals(new String(new byte[] {'c', 'a', 'f', (byte) 0xc3, (byte) 0xa9, '\n'}), output.toString());
	}

	private Monitor createCommandMonitor(String argCommand)
	{
		Command command = new Command();
		command.setDirectory(".");
		command.setCommand(argCommand);
		command.setConnectionInfo(null);
		command.setName("Directory Listing");

		Alarm alarm = new Alarm();
		alarm.setPattern("testTrigger.txt");
		alarm.setCondition(Alarm.CONDITION_MATCHED);

		Monitor monitor = new Monitor();
		// Enabled before any processor is set, so no history record is attempted here.
		monitor.setEnabled(true);
		monitor.setMonitorType(Monitor.TYPE_COMMAND_OUTPUT);
		monitor.setAlarm(alarm);
		monitor.setCommand(command);
		return monitor;
	}
		
	public void testLogWriting() throws Exception
	{
		LogProcessor processor = new LogProcessor();

		processor.setNextId(5);

		Monitor monitor = createCommandMonitor("echo abra-kadabra");
		monitor.setEnabled(false);
		processor.getMonitors().add(monitor);

		String logPath = monitor.getHistoryLog().getPath(); 

		// clear existing
		monitor.getHistoryLog().remove();  
		monitor.setEnabled(true);
		
		// Each remove empties the history log, so every assertion sees only the record written by
		// the step just before it.
		Assert.assertTrue(Util.readFile(logPath).indexOf(" activated" ) >= 0);

		monitor.getHistoryLog().remove();

		monitor.setEnabled(false);

		Assert.assertTrue(Util.readFile(logPath).indexOf(" deactivated" ) >= 0);

		monitor.getHistoryLog().remove();

		// The echo output never contains testTrigger.txt, so the record says the condition has not
		// been met; the word condition appears in either case.
		monitor.executeImpl(false);

		Assert.assertTrue(Util.readFile(logPath).indexOf("condition") >= 0);

		monitor.getHistoryLog().remove();

		String cmdOutputLogPath = monitor.getLogDestination().getPath();

		monitor.getLogDestination().remove();

		monitor.executeImpl(false);

		// The command-output log receives the trimmed output of every successful run, matched or
		// not.
		Assert.assertTrue(Util.readFile(cmdOutputLogPath).indexOf("abra-kadabra") >= 0);

		monitor.getLogDestination().remove();
		monitor.getHistoryLog().remove();
	}
	
	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception
	{
		LoggerUtils.initializeForConsole();
		// a LogProcessor made with new has no home: its history logs go under "null/data" here
		new File(new LogProcessor().getDataDirectoryPath()).mkdirs();
	}

}
