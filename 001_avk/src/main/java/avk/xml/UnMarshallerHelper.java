/*
 * Reads XML files or class-path resources into objects through Castor, and can first check them
 * against an XML Schema stored next to the target class. The constructor reads the schema text
 * once. validateSchema then runs a Xerces SAX parser whose no-namespace schema location is a
 * synthetic system ID, and SchemaEntityResolver answers that ID with the stored text. The parse
 * methods validate first, then reopen the input and pass it to unmarshal, wrapping any failure in
 * ApplicationException.
 */
package avk.xml;

import avk.util.ApplicationException;
import avk.util.Util;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.xerces.parsers.SAXParser;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class UnMarshallerHelper extends MarshallerBase {

   private String schemaFile;
   private static final String SCHEMA_SYSTEM_ID_PREFIX = "http://schemas.example/";
   /**
    * Synthetic ID that links the parser's schema location to the resolver; it stays null when no
    * schema file is given.
    */
   private String schemaSystemId;
   private String schemaString;


   public UnMarshallerHelper(Class argClass,
                             String argCastorMappingFileName,
                             String argSchemaFile) throws ApplicationException {
      super(argClass, argCastorMappingFileName);

      schemaFile = argSchemaFile;
      if (schemaFile != null) {
         // For avk.xml.Order this is the prefix followed by avk/xml/avk.xml.Order;
         // SchemaEntityResolver only compares it for equality with the ID the parser asks for.
         schemaSystemId = SCHEMA_SYSTEM_ID_PREFIX + classPackagePath + "/" + argClass.getName();
         String schemaLocation = classPackagePath + "/" + schemaFile;
         InputStream schemaStream = classLoader.getResourceAsStream(schemaLocation);
         try {
            schemaString = Util.readStream(schemaStream);
         } catch (IOException e) {
            throw new ApplicationException("Unable to load schema from " + schemaLocation, e);
         }
      }
   }

   /**
    * The stream opened here is closed by the InputStream overload once parse returns or fails.
    */
   public void validateSchema(String argFileName) throws Exception {
      FileInputStream fis = new FileInputStream(argFileName);
      validateSchema(fis);
   }

   public void validateSchema(InputStream argInputStream) throws Exception {
      SAXParser parser = new SAXParser();
      parser.setErrorHandler(new SchemaErrorHandler());
      // The resolver must get the same ID as the location property set below; otherwise it returns
      // null and the parser falls back to default resolution.
      parser.setEntityResolver(new SchemaEntityResolver(schemaSystemId, schemaString));
      parser.setFeature("http://xml.org/sax/features/namespaces", true);
      parser.setFeature("http://xml.org/sax/features/validation", true);
      parser.setFeature("http://apache.org/xml/features/validation/schema", true);
      parser.setFeature("http://apache.org/xml/features/validation/dynamic", true);
      parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
      // The schema is supplied by the entity resolver; external entities in the document are not loaded.
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", schemaSystemId);

      InputSource data = new InputSource(argInputStream);
      try {
         parser.parse(data);
      } finally {
         argInputStream.close();
      }
   }

   /**
    * The file is opened twice because validateSchema reads and closes its own stream, so
    * unmarshalling needs a new reader.
    */
   public Object parse(String argFileName) throws ApplicationException {
      try {
         if (schemaFile != null) {
            validateSchema(argFileName);
         }
         FileReader reader = new FileReader(argFileName);
         try {
            return unmarshal(reader);
         } finally {
            reader.close();
         }

      } catch (Exception e) {
         throw new ApplicationException("Unable to parse and unmarshal file " + argFileName, e);
      }
   }

   public Object parse(ClassLoader argClassLoader, String argResourceName) throws ApplicationException {
      try {
         if (schemaFile != null) {
            // validateSchema closes this first stream, so a second one is opened below for
            // unmarshalling.
            InputStream is = argClassLoader.getResourceAsStream(argResourceName);
            validateSchema(is);
         }
         InputStream is = argClassLoader.getResourceAsStream(argResourceName);
         Reader reader = new InputStreamReader(is);
         try {
            return unmarshal(reader);
         } finally {
            reader.close();
         }
      } catch (Exception e) {
         throw new ApplicationException("Unable to parse and unmarshal resource " + argResourceName, e);
      }
   }

   public Object unmarshal(Reader argReader) throws ApplicationException {
      try {
         Unmarshaller unmarshaller = new Unmarshaller(targetClass);
         unmarshaller.setClassLoader(classLoader);
         unmarshaller.setMapping(mapping);
         // Castor's own validation of the built object is switched on as well, separate from the
         // schema check.
         unmarshaller.setValidation(true);
         return unmarshaller.unmarshal(argReader);
      } catch (Exception e) {
         throw new ApplicationException("Unable to parse provided stream. Message:" + e.getMessage(), e);
      }

   }
}
