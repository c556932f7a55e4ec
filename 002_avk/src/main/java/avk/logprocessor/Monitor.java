/*
 * Runs one periodic check and reports whether an alarm condition matched. execute or executeImpl
 * records the start time. run then either executes a command and checks its trimmed output, or
 * queries one log source for entries since the previous run; the first matching text becomes the
 * result. Afterwards the last-execution timestamp moves just past the start, alarm e-mails go out
 * only on a match when sending is requested, and a status line is appended to a history log. The
 * history and command-output logs are created lazily under the processor's data directory and
 * named from the monitor id, so the log processor must be set before either is first needed.
 */
package avk.logprocessor;

import avk.util.ApplicationError;
import avk.util.ApplicationException;
import avk.util.Util;
import avk.util.WriterProgressReporter;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *  A monitor represents something that must be monitored periodically:
 *  it may be either log file or command that has to be executed.
*/
public class Monitor extends ScheduledTask
{
	private Command command;
	private LogSource logDestination;
	private String name;
	private LogProcessor logProcessor;
	private LogSource monitoredLogSource;
	/**
	 * Selects the branch that run takes and defaults to log-source monitoring; any value other
	 * than the two constants below makes run return null.
	 */
	private int monitorType = Monitor.TYPE_LOG_SOURCE;
	public static final int TYPE_LOG_SOURCE = 1;
	public static final int TYPE_COMMAND_OUTPUT = 2;
	private Alarm alarm;
	private boolean notificationsEnabled;
	private LogSource historyLog;
	private String monitorId;
	
	/**
	 * Used as the query's record limit, so a run is not cut short by entry count below
	 * Integer.MAX_VALUE.
	 */
	private static final int MAX_RECORD_COUNT_TO_VERIFY = Integer.MAX_VALUE;
	private final static Logger logger = Logger.getLogger(Monitor.class);
	
	public Monitor()
	{
		logger.debug("Monitor created " + LogProcessor.formatDate(getCreationTimestamp()));
	}
	
	public Command getCommand()
	{
		return this.command;
	}
	
	public void setCommand(Command argCommand)
	{
		this.command = argCommand;
	}

	/**
	 *  Execute the monitor; alarming e-mails are sent only if notifications are enabled.
	 */
	public void execute()
	{
		executeImpl(notificationsEnabled);
	}

	/**
	 * Returns the matching text or null; argSendEmails alone decides whether mail is sent,
	 * regardless of notificationsEnabled.
	 */
	String executeImpl(boolean argSendEmails)
	{
		// Captured before run so that the same instant serves as this run's cutoff for log entries
		// and as the base for the next run's query window.
		Calendar timestamp = Calendar.getInstance();
	
		if (logger.isDebugEnabled())
		{
			logger.debug("Execution started " + LogProcessor.formatDate(timestamp));
			Calendar lastTimestamp = getLastExecutionTimestamp();
			logger.debug("Last executed on " + (lastTimestamp == null ? "never" : LogProcessor.formatDate(lastTimestamp)));
		}

		String result = run(timestamp);

		// This run checks entries up to its start; the next one starts just after, so entries written
		// while this one ran are checked then
		timestamp.add(Calendar.MILLISECOND, 1);
		setLastExecutionTimestamp(timestamp);
		
		boolean emailsSentOut = false;
		// The alarm must be set, since it supplies both the condition check and the mail sending.
		if (result != null && argSendEmails)
		{
			alarm.sendAlarmEmails("LogPerspective Alarm",
				   				  "Alarming condition has been met for [" + name + "]\n"
								  + "--------------------------------------\n"
								  + result);
			emailsSentOut = true;
		}
			
		// Written on every run, matched or not, so the history shows each execution.
		writeHistoryRecord("Monitor executed. Alarming condition " + (result == null ? "have not" : "has") + " been met." + (emailsSentOut ? " Notification e-mail has been sent." : ""));
		return result;
	}

	/**
	 *  Returns non-null value if alarm conditions match.
	 */
	private String run(Calendar argStartTimestamp)
	{
		String monitorResult = null;
		
		if (monitorType == Monitor.TYPE_COMMAND_OUTPUT)
		{
			StringBuffer output = new StringBuffer();
			int result = command.run(output);

			// Example: exit code 2 gives the single line "Error executing command: 2", which is
			// still written to the output log.
			String content = result == 0 ? output.toString().trim():  "Error executing command: " + result;

			LogSource capture = getLogDestination();
			if (capture != null)
			{
				capture.writeLogEntry(content);
			}

			// Output of a failed command is never tested against the pattern, so a non-zero exit
			// can never raise an alarm.
			if (result == 0)
			{
				boolean alarm = this.alarm.checkAlarmingCondition(content);
				if (alarm)
				{
					monitorResult = content;
				}
			}
		}

		if (monitorType == Monitor.TYPE_LOG_SOURCE)
		{
			List sources = new ArrayList();
			sources.add(monitoredLogSource);
			CharArrayWriter progressWriter = new CharArrayWriter();
			WriterProgressReporter reporter = new WriterProgressReporter(progressWriter);
			// The first run looks back to when the monitor was created; later runs start 1 ms
			// after the previous run's start, so entries already checked are not checked again.
			Calendar queryStartTime = getLastExecutionTimestamp() == null ? getCreationTimestamp() : getLastExecutionTimestamp();
			LogQuery query = new LogQuery(queryStartTime, null , sources, MAX_RECORD_COUNT_TO_VERIFY, reporter);
		
			try
			{
				List results = query.execute();
				
				String messages = query.getUserMessages();
				// Progress text is collected in memory and only surfaces in the debug log.
				logger.debug("Query execution progress:\n" + progressWriter.toString());
				if (messages != null)
				{
					logger.debug("Query execution messages:\n" + messages);
				}
				
				for (int i = 0; i < results.size(); i++)
				{
					LogEntry entry = (LogEntry)results.get(i);
					if (entry.getTimestamp().after(argStartTimestamp))
					{
						continue;
					}
					String content = entry.getText();
			
					// Only the first matching entry is returned; later matches in the same window
					// go unreported.
					boolean alarm = this.alarm.checkAlarmingCondition(content);
					if (alarm)
					{
						monitorResult = content;
						break;
					}
				}
			}
			catch (ApplicationException e)
			{
				// Wrapped in ApplicationError because neither run nor execute declares a throws
				// clause, so the failure propagates unchecked to the scheduler's caller.
				throw new ApplicationError("Error executing query", e);
			}
		}
		
		return monitorResult;
	}

	/**
	 * Created on first use, so an explicitly set destination wins only if it is set before the
	 * first call.
	 */
	public LogSource getLogDestination()
	{
		if (this.logDestination == null)
		{
			this.logDestination = createLogSource("output"); 
		}
		
		return this.logDestination;
	}

	public void setLogDestination(LogSource argLogDestination)
	{
		this.logDestination = argLogDestination;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String argName)
	{
		this.name = argName;
	}

	public LogProcessor getLogProcessor()
	{
		return this.logProcessor;
	}

	public void setLogProcessor(LogProcessor argLogProcessor)
	{
		this.logProcessor = argLogProcessor;
	}
	
	/**
	 *  Write to monitor log file the specified message containing the information about running status of the monitor. 
	 * @param argMessage
	 */
	private void writeHistoryRecord(String argMessage)
	{
		// Goes through the lazy getter so the first record also creates the history file.
		this.historyLog = getHistoryLog();
		if (this.historyLog == null)
		{
			return;
		}

		this.historyLog.writeLogEntry(argMessage);
	}

	public LogSource getMonitoredLogSource()
	{
		return monitoredLogSource;
	}

	public void setMonitoredLogSource(LogSource argMonitoredLogSource)
	{
		this.monitoredLogSource = argMonitoredLogSource;
	}

	public int getMonitorType()
	{
		return monitorType;
	}

	public void setMonitorType(int argMonitorType)
	{
		this.monitorType = argMonitorType;
	}

	public Alarm getAlarm()
	{
		return alarm;
	}

	public void setAlarm(Alarm argAlarm)
	{
		this.alarm = argAlarm;
	}

	public boolean isNotificationsEnabled()
	{
		return notificationsEnabled;
	}

	public void setNotificationsEnabled(boolean argNotificationsEnabled)
	{
		this.notificationsEnabled = argNotificationsEnabled;
	}

	public LogSource getHistoryLog()
	{
		if (historyLog == null)
		{
			historyLog = createLogSource("history");
		}
		return historyLog;
	}

	private LogSource createLogSource(String argSuffix)
	{
		try
		{
			// Example: data directory d, id Monitor.7 and suffix history give
			// d/Monitor.7.history.log; logProcessor must not be null here.
			return new LogSource(name, logProcessor.getDataDirectoryPath() + "/" + getMonitorId() + "." + argSuffix + ".log");
		}
		catch (ApplicationException e)
		{
			throw new ApplicationError("Unable to start monitor log for " + argSuffix, e);
		}
	}

	public void setHistoryLog(LogSource argHistoryLog)
	{
		this.historyLog = argHistoryLog;
	}

	/**
	 *  Log notifications on manual activation/deactivation; a monitor with no processor yet has no history
	 */
	public void setEnabled(boolean argEnabled)
	{
		// Compares against the current flag before super.setEnabled changes it, so setting the
		// same value twice writes nothing.
		if (argEnabled != super.isEnabled() && logProcessor != null)
		{
			writeHistoryRecord("Monitor has been " + ( argEnabled ? "" : "de") + "activated");
		}
		super.setEnabled(argEnabled);
	}

	/**
	 *  Sets the enabled flag without writing a history record.
	 */
	public void setEnabledAttribute(boolean argEnabled)
	{
		super.setEnabled(argEnabled);
	}

	/**
	 * Generated once and cached because the log file names depend on it; setting a different id
	 * after the logs exist does not move them, since those LogSource objects stay cached.
	 */
	public String getMonitorId()
	{
		if (this.monitorId == null)
		{
			this.monitorId = "Monitor." + Util.generateGlobalId();
		}
		return monitorId;
	}

	public void setMonitorId(String argMonitorId)
	{
		this.monitorId = argMonitorId;
	}

}
