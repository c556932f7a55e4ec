/*
 * Loads a Castor mapping from a resource next to the target class, for the marshal and unmarshal
 * helpers that extend it. The constructor finds the file through the class's own class loader. It
 * keeps that loader, the slash-separated package path and the loaded mapping in protected fields
 * that subclasses reuse.
 */
package avk.xml;

import avk.util.ApplicationException;

import java.io.InputStream;

import org.exolab.castor.mapping.Mapping;
import org.xml.sax.InputSource;

class MarshallerBase {
   protected Mapping mapping;
   protected String castorMappingFile;
   protected ClassLoader classLoader;
   protected Class targetClass;
   protected String classPackagePath;

   public MarshallerBase(Class argClass, String argCastorMappingFileName) throws ApplicationException {
      targetClass = argClass;
      castorMappingFile = argCastorMappingFileName;
      classLoader = targetClass.getClassLoader();
      String classPackageName = targetClass.getPackage().getName();
      classPackagePath = classPackageName.replace('.', '/');
      // For class avk.xml.Order and file order.xml, the lookup is avk/xml/order.xml, relative to
      // the class loader root.
      String mappingLocation = classPackagePath + "/" + castorMappingFile;
      InputStream stream = classLoader.getResourceAsStream(mappingLocation);

      if (stream == null) {
         throw new ApplicationException("Can not open mapping resource at " + mappingLocation);
      }
      InputSource source = new InputSource(stream);

      mapping = new Mapping(classLoader);
      // The source is parsed when an unmarshaller takes the mapping.
      mapping.loadMapping(source);
   }
}
