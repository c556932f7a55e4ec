/*
 * SAX error handler for schema validation: warnings are only printed, while errors and fatal
 * errors are printed and rethrown, so the first validation error stops the parse.
 */
package avk.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SchemaErrorHandler implements ErrorHandler {
   public void warning(SAXParseException exception) throws SAXException {
      System.out.println("WARNING: " + exception);
   }

   public void error(SAXParseException exception) throws SAXException {
      System.out.println("ERROR: " + exception);
      throw exception;
   }

   public void fatalError(SAXParseException exception) throws SAXException {
      System.out.println("FATAL_ERROR: " + exception);
      throw exception;
   }
}
