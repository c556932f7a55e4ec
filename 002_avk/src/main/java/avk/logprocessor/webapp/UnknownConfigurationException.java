/*
 * Exception raised when no configuration location can be found.
 */
package avk.logprocessor.webapp;

import avk.util.ApplicationException;

public class UnknownConfigurationException extends ApplicationException { 
	public UnknownConfigurationException() {
		super("Unable to find configuraiton location");
	}

}
