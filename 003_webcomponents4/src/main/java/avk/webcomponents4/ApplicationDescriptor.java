package avk.webcomponents4;

import avk.util.Util;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * Holder of information about the application runtime environment.
 * 
 */
public class ApplicationDescriptor {
  /**
   * The full name of the class that is supposed to provide the complete
   * webcomponent-based application UI.
   */
  private String fullClassName;

  /**
   * The list of the locations of XML descriptors for the application extension
   * modules. The locations are given as resource relative paths using standard
   * Java resource locating mechanism.
   */
  private List extensionModulePaths;

  /**
   * The list of the extension module deescriptors.
   */
  private List extensionModules = new ArrayList();

  /**
   * The mapping used to unmarshall the XML component descriptors. Contains the
   * concatenated contents of all of the individual mappings for the extension
   * modules.
   */
  private Mapping castorMapping;

  // Logging
  private final static Logger logger = Logger.getLogger(ApplicationDescriptor.class);

  /**
   * Default empty constructor
   */
  public ApplicationDescriptor() {
    // The path list starts empty rather than null. Only setExtensionModulePaths can replace it,
    // and nothing else in this class reads it.
    extensionModulePaths = new ArrayList();
  }

  /**
   * Used to obtain the full name of the class that is supposed to provide the
   * complete webcomponent-based application UI.
   * 
   * @return class name
   */
  public String getFullClassName() {
    return fullClassName;
  }

  /**
   * Used to set the full name of the class that is supposed to provide the
   * complete webcomponent-based application UI.
   * 
   * @param argFullClassName
   *          class name
   */
  public void setFullClassName(String argFullClassName) {
    fullClassName = argFullClassName;
  }

  /**
   * Used to obtain the list of the extension module deescriptors.
   * 
   * @return list of ModuleDescriptor objects
   */
  public List getExtensionModules() {
    // Returns the live list, not a copy. loadModules and findResourceLocation iterate this same
    // list, so changes made through it take effect there.
    return extensionModules;
  }

  /**
   * Used to specify the list of the extension module deescriptors.
   * 
   * @param argExtensionModules
   *          list of ModuleDescriptor objects
   */
  public void setExtensionModules(List argExtensionModules) {
    extensionModules = argExtensionModules;
  }

  /**
   * Used to obtain the list of the locations of XML descriptors for the
   * application extension modules.
   * 
   * @return list of String objects; the locations are given as resource
   *         relative paths using standard Java resource locating mechanism
   */
  public List getExtensionModulePaths() {
    return extensionModulePaths;
  }

  /**
   * Used to specify the list of the locations of XML descriptors for the
   * application extension modules.
   * 
   * @param argExtensionModulePaths
   *          list of String objects; the locations are given as resource
   *          relative paths using standard Java resource locating mechanism
   * 
   */
  public void setExtensionModulePaths(List argExtensionModulePaths) {
    extensionModulePaths = argExtensionModulePaths;
  }

  /**
   * Used to obtain the Castor mapping to be used to unmarshall XML
   * representation of interface of a webcomponent-based application.
   * 
   * @return Castor mapping
   */
  public Mapping getCastorMapping() {
    return castorMapping;
  }

  /**
   * Used to specify the Castor mapping to be used to unmarshall XML
   * representation of interface of a webcomponent-based application.
   * 
   * @param argCastorMapping
   *          Castor mapping to use
   */
  public void setCastorMapping(Mapping argCastorMapping) {
    castorMapping = argCastorMapping;
  }

  /**
   * Used to load all of the modules described by this descriptor. The modules
   * that have been successfully loaded would be available for creating scripts
   * and styles for <script> and <style> HTML tags. The components from these
   * modules are then available for loading interfaces described in XML
   * descriptors.
   */
  void loadModules() {
    // First, concatenate the Castor mapping files, so that they all can be
    // used at the same time.
    ClassLoader classLoader = getClass().getClassLoader();
    // A new Mapping is built on every call, so mappings from an earlier call are dropped before
    // the modules add theirs again.
    castorMapping = new Mapping(classLoader);
    // Modules are handled in list order. Each module's mapping is merged before its scripts and
    // styles are appended, and this order also decides the order of the joined script and style
    // text.
    for (int i = 0; i < extensionModules.size(); i++) {
      ModuleDescriptor moduleDescriptor = (ModuleDescriptor) extensionModules.get(i);
      // A module whose mapping cannot be found or parsed is only logged. Its scripts and styles
      // are still loaded by the next call.
      loadCastorMapping(moduleDescriptor);
      loadModule(moduleDescriptor);
    }
  }

  /**
   * Adds a Castor mapping specifices by the given moduler descriptor to the
   * common Castor mapping.
   * 
   * @param argModuleDescriptor
   *          the module descriptor
   */
  private void loadCastorMapping(ModuleDescriptor argModuleDescriptor) {
    // The mapping path must not be null, because it is dereferenced below before any check.
    String mappingPath = argModuleDescriptor.getMappingPath();
    logger.info("Loading component XML mapping from " + mappingPath);
    // Assume that the path is relative to the web application context
    if (mappingPath.startsWith("/")) mappingPath = mappingPath.substring(1);
    // Use class loader to load the files as resources
    ClassLoader classLoader = getClass().getClassLoader();
    // Class loader resource names carry no leading slash, which is why it was stripped above. For
    // example, "/mapping/forms.xml" is looked up as "mapping/forms.xml".
    InputStream mappingStream = classLoader.getResourceAsStream(mappingPath);
    // A missing mapping is logged and skipped without an exception, so loading continues with the
    // remaining modules.
    if (mappingStream == null) {
      logger.error("Unable to open XML mapping at " + mappingPath);
      return;
    }

    InputSource mappingSource = new InputSource(mappingStream);
    // Each call adds this module's class mappings to the shared Mapping, so one Unmarshaller can
    // read components from every module. The source is parsed when an Unmarshaller takes it.
    castorMapping.loadMapping(mappingSource);
  }

  /**
   * Loads JavaScript and CSS styles resource streams of the application
   * extension module referenced by an extension module descriptor.
   * 
   * @param argModuleDescriptor
   *          extension module descriptor
   */
  private void loadModule(ModuleDescriptor argModuleDescriptor) {
    String resource = null;

    // Load JavaScript libraries
    resource = argModuleDescriptor.getScriptsResourceName();
    // A null resource name means the module has no script library, and nothing is appended.
    if (resource != null) {
      String scripts = loadResourceString(resource);
      // The first loaded text is kept as is and later ones are joined with a newline. For example,
      // "a()" then "b()" gives "a()\nb()". A missing resource yields "", which still adds a
      // newline.
      scriptContent = scriptContent == null ? scripts : scriptContent + "\n" + scripts;
    }
    resource = argModuleDescriptor.getStylesResourceName();
    if (resource != null) {
      String styles = loadResourceString(resource);
      // Styles follow the same joining rule as scripts.
      stylesContent = stylesContent == null ? styles : stylesContent + "\n" + styles;
    }
  }

  /**
   * Loads resource content from the given resource location.
   * 
   * @param argResourceName
   *          name of the resource
   * @return content of the resource
   */
  private String loadResourceString(String argResourceName) {
    // Never returns null. A missing or unreadable resource is logged and gives an empty string.
    logger.info("Loading module resource from " + argResourceName);
    // Assume that the path is relative to the web application context
    if (argResourceName.startsWith("/")) argResourceName = argResourceName.substring(1);
    // Use class loader to load the files as resources
    ClassLoader classLoader = getClass().getClassLoader();
    InputStream stream = classLoader.getResourceAsStream(argResourceName);
    if (stream == null) {
      logger.error("Unable to find resource " + argResourceName);
      return "";
    }

    // Read the file into a buffer
    try {
      // No charset is given, so the bytes are decoded with the platform default encoding.
      Reader reader = new InputStreamReader(stream);
      StringWriter writer = new StringWriter();
      char[] buffer = new char[500];
      Util.copyStreamData(reader, writer, buffer);
      return writer.getBuffer().toString();
    } catch (IOException e) {
      logger.error("Unable to read data from " + argResourceName, e);
      return "";
    } finally {
      closeStream(stream);
    }
  }

  /**
   * Loads a WComponent based hierarchy using the XML definition from the given
   * reader and using the XML mappings from the modules registered with the
   * application.
   * 
   * @param argReader
   *          reader supplying the XML definition of the hierarchy
   * @return WComponent object, root of the hierarchy
   * @throws WException
   *           if loading failed
   */
  public WComponent loadComponent(Reader argReader) {
    try {
      // Uses the combined mapping built by loadModules or given to setCastorMapping. Classes from
      // a module whose mapping failed to load cannot be read.
      Unmarshaller unmarshaller = new Unmarshaller(castorMapping);
      // Any failure here, including a root object that is not a WComponent, surfaces as a
      // WException with the cause attached.
      WComponent result = (WComponent) unmarshaller.unmarshal(argReader);
      // Initialization runs only after the whole tree has been unmarshalled, with this descriptor
      // and the new root passed in.
      result.initializeAll(this, result);
      return result;
    } catch (Exception e) {
      throw new WException("Unable to read XML interface definition from java.io.Reader " + argReader, e);
    }
  }

  /**
   * Loads a WComponent based hierarchy using the XML definition from the given
   * file and using the XML mappings from the modules registered with the
   * application.
   * 
   * @param argXmlFileName
   *          name of the file which has the definition of the component
   *          hierarchy.
   * @return WComponent object, root of the hierarchy
   * @throws WException
   *           if loading failed
   */
  public WComponent loadComponentFromFile(String argXmlFileName) {
    try {
      // A relative file name is resolved against the working directory and read with the platform
      // default encoding. A WException thrown inside loadComponent is wrapped here in a second
      // one.
      Reader reader = new FileReader(argXmlFileName);
      try {
        return loadComponent(reader);
      } finally {
        reader.close();
      }
    } catch (Exception e) {
      throw new WException("Unable to read XML interface definition from file " + argXmlFileName, e);
    }
  }

  /**
   * Loads a WComponent based hierarchy using the XML definition from the given
   * resource using the provided classloader object.
   * 
   * @param argClassLoader
   *          classloader to use to locate resources
   * @param argResourceName
   *          name of the resource supplying the XML definition of the hierarchy
   * @return WComponent object, root of the hierarchy
   * @throws WException
   *           if loading failed
   */
  public WComponent loadComponent(ClassLoader argClassLoader, String argResourceName) {
    // The resource name goes to the given loader unchanged. Unlike module resource names, it is
    // not stripped of a leading slash.
    InputStream stream = argClassLoader.getResourceAsStream(argResourceName);
    // A missing resource fails at once with a WException rather than passing null on.
    if (stream == null) throw new WException("Resource [" + argResourceName + "] can not be found");
    // Decoded with the platform default encoding.
    Reader reader = new InputStreamReader(stream);
    try {
      return loadComponent(reader);
    } finally {
      closeStream(stream);
    }
  }

  /**
   * Loads a WComponent based hierarchy using the XML definition from the given
   * resource using the provided member class package.
   * 
   * @param argPackageMemberClass
   *          classthat belongs to the package from which the resource should be
   *          loaded
   * @param argResourceName
   *          name of the resource supplying the XML definition of the hierarchy
   * @return WComponent object, root of the hierarchy
   * @throws WException
   *           if loading failed
   */
  public WComponent loadComponent(Class argPackageMemberClass, String argResourceName) {
    InputStream is = Util.getResourceAsStream(argPackageMemberClass, argResourceName);
    Reader reader = new InputStreamReader(is);
    try {
      return loadComponent(reader);
    } finally {
      closeStream(is);
    }
  }

  private void closeStream(InputStream argStream) {
    try {
      argStream.close();
    } catch (IOException e) {
      logger.error("Unable to close resource stream", e);
    }
  }

  /**
   * The textual content to be substituted as a <style> HTML element in case
   * some framework component requires style/CSS support.
   */
  private String stylesContent;

  /**
   * Used to obtain the textual content to be substituted as a <style> HTML
   * element in case some framework component requires style/CSS support.
   */
  String getStylesContent() {
    return stylesContent;
  }

  /**
   * Used to set the textual content to be substituted as a <style> HTML element
   * in case some framework component requires style/CSS support.
   */
  void setStylesContent(String argStylesContent) {
    stylesContent = argStylesContent;
  }

  /**
   * The textual content to be substituted as a <script> HTML element in case
   * some framework component requires script support.
   */
  private String scriptContent;

  /**
   * Used to obtain the textual content to be substituted as a <script> HTML
   * element. Contains JavaScript libraries needed by the framework components.
   */
  String getScriptContent() {
    return scriptContent;
  }

  /**
   * Used to set the textual content to be substituted as a <script> HTML
   * element. Contains JavaScript libraries needed by the framework components.
   */
  void setScriptContent(String argScriptContent) {
    scriptContent = argScriptContent;
  }

  /**
   * Returns the location of a resource based on a URI reference. The URI
   * references are resolved for the resources of the application extension
   * modules registered with this descriptor.
   * 
   * @param argUri
   *          relative URI
   * @return location of a resource or null if resource is not registered
   */
  public String findResourceLocation(String argUri) {
    // Modules are asked in list order, and the first non-null location wins.
    for (int i = 0; i < extensionModules.size(); i++) {
      ModuleDescriptor moduleDescriptor = (ModuleDescriptor) extensionModules.get(i);
      String result = moduleDescriptor.findResourceLocation(argUri);
      if (result != null) return result;
    }
    return null;
  }
}
