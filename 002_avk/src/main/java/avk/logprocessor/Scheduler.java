/*
 * Runs as a thread that reads the processor's scheduled task list every 20 seconds and runs each
 * enabled task whose schedule matches the current time. A matching minute is seen by up to three
 * polls. A task therefore runs again only when ScheduledTask.isSameAsLastExecutionTimestamp says
 * the time is a new slot.
 */
package avk.logprocessor;

import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class Scheduler extends Thread {
    private LogProcessor processor;
    private static Logger logger = Logger.getLogger(Scheduler.class);

    public Scheduler(LogProcessor argProcessor) {
        super();
        processor = argProcessor;
    }

    public void run() {
        try {
            while (true) {
                Calendar currentTime = Calendar.getInstance();
                // The list is fetched anew on each cycle rather than held between cycles.
                List tasks = processor.getScheduledTasks();

                for (int i = 0; i < tasks.size(); i++) {
                    ScheduledTask scheduledTask = (ScheduledTask) tasks.get(i);
                    processTask(scheduledTask, currentTime);
                }

                Thread.sleep(20 * 1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void processTask(ScheduledTask argScheduledTask, Calendar argCurrentTime) {
        if (!argScheduledTask.isEnabled()) {
            return;
        }

        if (argScheduledTask.matches(argCurrentTime)) {
            Calendar lastExecutionTimestamp = argScheduledTask.getLastExecutionTimestamp();
            if ((lastExecutionTimestamp == null) || !argScheduledTask.isSameAsLastExecutionTimestamp(argCurrentTime)) {
                logger.debug("Executing task " + argScheduledTask);
                argScheduledTask.execute();
                // Stamped after execute returns, so a run that crosses into the next minute
                // records that later minute.
                argScheduledTask.setLastExecutionTimestamp(Calendar.getInstance());
            }
        }
    }
}
