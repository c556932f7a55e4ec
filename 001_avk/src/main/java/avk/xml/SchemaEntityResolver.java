package avk.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Serves an in-memory schema for exactly one system ID. Returning null for any other ID lets the
 * parser use its default resolution.
 */
public class SchemaEntityResolver implements EntityResolver {
   String systemId;
   String xmlSchema;

   public SchemaEntityResolver(String aSystemId, String aXmlSchema) {
      systemId = aSystemId;
      xmlSchema = aXmlSchema;
   }

   public InputSource resolveEntity(String aPublicId, String aSystemId) {
      // Check system ID.
      if ((aSystemId != null) && aSystemId.equals(systemId)) {
      // System ID matches: Return the schema.
         StringReader stringReader = new StringReader(xmlSchema);
         // A new reader is made on each call, so the schema can be resolved more than once.
         InputSource inputSource = new InputSource(stringReader);
         return inputSource;

      } else {
      // System ID does not match: Use default.
        return null;

      }
   }
}
