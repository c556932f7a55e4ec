/*
 * Writes each progress message to a Writer exactly as given, adding no separator and no flush. A
 * write failure is rethrown as an ApplicationError.
 */
package avk.util;

import java.io.IOException;
import java.io.Writer;

public class WriterProgressReporter implements ProgressReporter {
	private Writer output;

	public WriterProgressReporter(Writer argOutput) {
		output = argOutput;
	}

	/**
	 * @see avk.util.ProgressReporter#reportProgress(String)
	 */
	public void reportProgress(String argProgressMessage)  {
		// Major progress is written in the same way as minor progress.
		reportMinorProgress(argProgressMessage);
	}

	/**
	 * @see avk.util.ProgressReporter#reportMinorProgress(String)
	 */
	public void reportMinorProgress(String argMinorProgressMessage) {
		try {
			output.write(argMinorProgressMessage);
		} catch (IOException e) {
			throw new ApplicationError("error reporting progress", e);
		}
	}

	public Writer getOutput() {
		return output;
	}

	public void setOutput(Writer argOutput) {
		output = argOutput;
	}

}
