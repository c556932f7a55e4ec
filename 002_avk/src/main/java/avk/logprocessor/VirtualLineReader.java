/*
 * Reads a log file line by line through the log source's file system and counts the lines read.
 * Callers use the count to skip ahead with scroll and, when the source uses a cache, to record the
 * position of a line with markLine. The count is -1 before a file is open and after close, and 0
 * right after opening.
 */
package avk.logprocessor;

import avk.util.ApplicationException;
import avk.util.ProgressReporter;
import avk.util.UserException;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Calendar;

/* package */class VirtualLineReader {

	private String currentFile;
	private LineNumberReader currentReader;
	private LogSource logSource;
	private LogFile logFile;
	private int lineNumber;
	private ProgressReporter progressWriter;

	public VirtualLineReader(LogFile argLogFile, ProgressReporter argProgressWriter) throws ApplicationException {
		// 1) init fields
		logFile = argLogFile;
		lineNumber = -1;
		logSource = argLogFile.getLogSource();
		progressWriter = argProgressWriter;

		// 2) set current file
		setCurrentFile(argLogFile.getFullPath());
	}

	private Calendar getFileDate(String fileName) {
		return null;
	}

	private void setCurrentFile(String argCurrentFile) throws ApplicationException {
		currentFile = argCurrentFile;
		try {
			Reader reader = logSource.getFileSystem().getReader(argCurrentFile, progressWriter);
			// Wrapped with a 200 KiB buffer; an IOException while opening becomes a UserException
			// naming the path.
			currentReader = new LineNumberReader(reader, 200 * 1024);
			lineNumber = 0;
		} catch (IOException e) {
			throw new UserException("Unable to start reading from [" + argCurrentFile + "]", e);
		}
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public String readLine() throws IOException {
		String result = currentReader.readLine();
		// Counted even when readLine returns null at the end, so the count can run past the last
		// line.
		lineNumber++;
		return result;
	}

	/**
	 * Only reads forward: a target below the current count is never reached, and a target past the
	 * end keeps counting null reads until it is hit.
	 */
	public void scroll(int argIntendedLineNumber) throws IOException {
		while (getLineNumber() != argIntendedLineNumber) {
			readLine();
		}
	}

	public void close() throws IOException {
		currentReader.close();
		lineNumber = -1;
	}

	public LogSource getLogSource() {
		return logSource;
	}

	// log that we've just read the line
	public void markLine(Calendar argDate) throws ApplicationException {
		if (logSource.isUseCache()) {
			// After reading the first line the count is 1, so the line just read is stored under
			// its zero-based index 0.
			logFile.markLine(getLineNumber() - 1, argDate);
		}
	}
}
