/*
 * Writes an object as XML through Castor, using the mapping loaded by the base constructor; each
 * marshal call builds a new Marshaller on the given writer.
 */
package avk.xml;

import avk.util.ApplicationException;

import java.io.Writer;

import org.exolab.castor.xml.Marshaller;

public class MarshallerHelper extends MarshallerBase {

   public MarshallerHelper(Class argClass, String argCastorMappingFileName) throws ApplicationException {
      super(argClass, argCastorMappingFileName);
   }

   public void marshal(Object argObject, Writer argWriter) throws ApplicationException {
      try {
         Marshaller marshaller = new Marshaller(argWriter);
         marshaller.setMapping(mapping);
         marshaller.marshal(argObject);
      } catch (Exception e) {
         throw new ApplicationException("Unable to marshal data", e);
      }
   }
}
