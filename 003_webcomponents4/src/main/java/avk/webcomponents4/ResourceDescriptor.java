package avk.webcomponents4;

import java.io.InputStream;

/**
 * Descriptor for the application resource such as a library file with HTML
 * templates, etc. These descriptors are needed to resolve URI references to
 * resources of the application.
 * 
 *
 */
public class ResourceDescriptor {

  /**
   * Used to obtain the URI of the resource.
   * @return uri
   */
  public String getUri() {
    // Null until set. ModuleDescriptor.findResourceLocation calls methods on this value without a
    // null check.
    return uri;
  }

  /**
   * Used to set the URI of the resource.
   * @param argUri location
   */
  public void setUri(String argUri) {
    uri = argUri;
  }

  /**
   * Used to obtain the relative location of the resource. The location is
   * relative to the publication directory of the application.
   * 
   * @return resource location
   */
  public String getLocation() {
    return location;
  }

  /**
   * Use to set the relative location of the resource. The location is relative
   * to the publication directory of the application.
   * 
   * @param argLocation
   *          resource location
   */
  public void setLocation(String argLocation) {
    location = argLocation;
  }

  /**
   * Locates the data using the given location and returns a stream for reading
   * it.
   * 
   * @param argLocation
   *          location of the resoiurce
   * @return resource stream
   */
  public static InputStream getStream(String argLocation) {
    // First, get rid of the slash
    String actualLocation = argLocation.startsWith("/") ? argLocation.substring(1) : argLocation;

    // Using class to get the loader
    ClassLoader loader = ResourceDescriptor.class.getClassLoader();
    // Looked up through the class loader of this class with the leading slash removed, so
    // "/tpl/a.html" is read as "tpl/a.html".
    InputStream result = loader.getResourceAsStream(actualLocation);

    // Never returns null. A missing resource throws a WException naming the location as it was
    // given.
    if (result == null) {
      throw new WException("Unable to find resource [" + argLocation + "]");
    }
    return result;
  }


  /*
   * Implementation
   */
  /**
   * The relative location of the resource. The location is relative to the
   * publication directory of the application.
   */
  private String location;

  /**
   * The URI of the resource.
   */
  private String uri;
}
