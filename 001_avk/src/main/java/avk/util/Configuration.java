/*
 * Parses an XML configuration into a DOM document, read either from a file path or from the class
 * path. Each successful load replaces the document, and any failure is reported as an
 * ApplicationException that names the source.
 */
package avk.util;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * An XML configuration loaded from a file or a class path resource.
 */
public class Configuration {

    private Document document;

    public Configuration() {}

    public void loadFile(String argFilePath) throws ApplicationException {
        File file = new File(argFilePath);
        // isFile is false for a missing path and for a directory, and both get the "does not
        // exist" message.
        if (!file.isFile()) {
            throw new ApplicationException("Configuration file " + argFilePath + " does not exist");
        }
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new ApplicationException("Unable to load configuration file " + argFilePath, e);
        }
    }

    public void loadResource(String argResource) throws ApplicationException {
        // ClassLoader resource names are relative to the class path root and take no leading
        // slash, so "/config.xml" is looked up as "config.xml".
        String name = argResource.startsWith("/") ? argResource.substring(1) : argResource;
        InputStream in = Configuration.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new ApplicationException("Configuration resource " + argResource + " does not exist");
        }
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new ApplicationException("Unable to load configuration resource " + argResource, e);
        } finally {
            // The stream is closed after both a successful and a failed parse, and an error while
            // closing is ignored.
            try { in.close(); } catch (java.io.IOException e) { }
        }
    }
}
