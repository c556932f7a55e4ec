package avk.webcomponents4;

import java.util.ArrayList;
import java.util.List;

/**
 * A module consists of a number of related components. These components are
 * implemented with the help of auxiliary scripts and styles located in the
 * resource library files for the application context. Modules are loaded
 * before request processing. The module definition contains information about
 * the components, scripts and styles, including the location of the scripts
 * and styles resources.
 * 
 */
public class ModuleDescriptor {
  /*
   * Public access
   */
  /**
   * Used to obtain the list of UI components exported by this module.
   * @return list of ComponentDescriptor objects
   */
  public List getComponents() {
    // The list starts empty, not null. The setter may replace it.
    return components;
  }

  /**
   * Used to set the list of UI components exported by this module.
   * @param argComponents list of ComponentDescriptor objects
   */
  public void setComponents(List argComponents) {
    components = argComponents;
  }

  /**
   * Used to get the path to the module's Castor mapping file.
   * @return mapping file location
   */
  public String getMappingPath() {
    return mappingPath;
  }

  /**
   * Used to set the path to the module's Castor mapping file.
   * @param argMappingPath mapping file location
   */
  public void setMappingPath(String argMappingPath) {
    mappingPath = argMappingPath;
  }

  /**
   * Used to obtain resource name of the module's stylesheet file.
   * @return asolute location within context
   */
  public String getStylesResourceName() {
    return stylesResourceName;
  }

  /**
   * Used to set resource name of the module's stylesheet file.
   * @param argStylesResourceName absolute path within context
   */
  public void setStylesResourceName(String argStylesResourceName) {
    stylesResourceName = argStylesResourceName;
  }

  /**
   * Used to obtain resource name of the module's script library file.
   * @return absolute path within context
   */
  public String getScriptsResourceName() {
    return scriptsResourceName;
  }

  /**
   * Used to set resource name of the module's script library file.
   * @param argScriptsResourceName asolute location
   */
  public void setScriptsResourceName(String argScriptsResourceName) {
    scriptsResourceName = argScriptsResourceName;
  }

  /**
   * Used to obtain the list of external JavaScript library locations 
   * @return list of locations (java.lang.String)
   */
  public List getExternalScriptLibraries() {
    return externalScriptLibraries;
  }

  /**
   * Used to set the list of external JavaScript library locations 
   * @param argExternalScriptLibraries list of locations (java.lang.String)
   */
  public void setExternalScriptLibraries(List argExternalScriptLibraries) {
    externalScriptLibraries = argExternalScriptLibraries;
  }

  /**
   * Converts the list of external JavaScript library locations into HTML
   * text representing the <script> references to be put into the HTML 
   * page header.
   * 
   * @return html text for include script usage
   */
  String getExternalScriptLibraryIncludes() {
    // Check if there are any external library definitions
    int size = externalScriptLibraries.size();
    // Returns null, not an empty string, when no libraries are listed. The list itself must not be
    // null.
    if (size == 0) return null;
    
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < size; i++) {
      String library = (String) externalScriptLibraries.get(i);
      // Each location is inserted as is between single quotes, one tag per line. For example,
      // "js/a.js" gives <script src='js/a.js' type='text/javascript'></script>.
      result.append("<script src='"); // XHTML compliant inclusion of scripts
      result.append(library);
      result.append("' type='text/javascript'></script>\n");
    }
    return result.toString();
  }
  
  /**
   * Used to obtain the list of resource definitions. Resource defintions are
   * used to determine the physical location and name of a resource on th 
   * server programatically.
   * 
   * @return list of ResourceDescriptor objects
   */
  public List getResources() {
    return resources;
  }

  /**
   * Used to set the list of resource definitions. Resource defintions are
   * used to determine the physical location and name of a resource on th 
   * server programatically.
   * 
   * @param argResources list of avk.webcomponents4.ResourceDescriptor
   * objects
   */
  public void setResources(List argResources) {
    resources = argResources;
  }

  /**
   * Returns the location of a resource based on a URI reference. The URI
   * references are resolved for the resources of the modules registered with
   * this application.
   * 
   * @param argUri
   *          relative URI
   * @return location of a resource or null if resource is not registered
   */
  public String findResourceLocation(String argUri) {
    // Descriptors are checked in list order and the first match wins. A specific URI must
    // therefore come before any wildcard that also covers it.
    for (int i = 0; i < resources.size(); i++) {
      // Get the next resource descriptor
      ResourceDescriptor resourceDescriptor = (ResourceDescriptor) resources.get(i);

      String resourceUri = resourceDescriptor.getUri();
      if (resourceUri.endsWith("/*")) {
        // General case
        String resourcePrefix = resourceUri.substring(0, resourceUri.length() - 1);
        if (argUri.startsWith(resourcePrefix)) {
          String locationSuffix = argUri.substring(resourcePrefix.length());
          String locationPrefix = resourceDescriptor.getLocation();
          // A separator is added only when the location lacks one, so "web/lib" and "web/lib/"
          // give the same result.
          if (!locationPrefix.endsWith("/"))
            locationPrefix = locationPrefix + "/";
          return locationPrefix + locationSuffix;
        }
      } else if (resourceUri.equals(argUri)) {
        // Simple and direct match
        return resourceDescriptor.getLocation();
      }
    }
    // Null when no descriptor matches.
    return null;
  }


  /*
   * Implementation
   */

  /**
   * The list of the application components introduced by this module.
   */
  private List components = new ArrayList();

  /**
   * The relative path under context root for the file that contains the Castor
   * mapping for the component objects.
   */
  private String mappingPath;

  /**
   * The resource name of the file with the module style definitions. 
   */
  private String stylesResourceName;

  /**
   * Resource name of the JavaScript library containing the methods used to
   * provide the implementation for the client side functionality of the
   * components in this module.
   */
  private String scriptsResourceName;
  
  /**
   * List of locations of external JavaScript libraries. Contains the URIs of
   * JavaScript libraries to be included in the HTML pages as external files.
   */
  private List externalScriptLibraries = new ArrayList();

  /**
   * The list of resource definitions.
   */
  private List resources = new ArrayList();
}
