package avk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>ConfigurationFactory</code> is a static class that contains
 * references to the configurations and has methods to specify the
 * sources of configrations and methods to load the configurations
 * from those sources. All methods are static.
 * <code>ConfirurationFactory</code> is used as follows:
 * <p/>
 * <pre>
 * try {
 *      //specify the source of the configuration (and name for it). By default name is "DEFAULT_CONFIGURATION".
 *      //this method can be called multiple times for each source.
 *     ConfigurationFactory.loadResource(ConfigurationFactory.DEFAULT_CONFIGURATION, "/avk/data/Derby_DBMapping.xml");
 *     ConfigurationFactory.loadResource("Derby_DBMapping2", "/avk/data/Derby_DBMapping2.xml");
 *     ConfigurationFactory.loadFile("Derby_DBMapping3", "/avk/data/Derby_DBMapping3.xml");
 *
 * }
 * catch (ApplicationException e) {
 *     // log exception, exit, or otherwise take appropriate action
 * }
 * </pre>
 */
public final class ConfigurationFactory{

    /**
     * Default configuration name. This is a key to a default configuration.
     */
    public static final String DEFAULT_CONFIGURATION = "DEFAULT_CONFIGURATION";


    /**
     * Private constructor so the class is only used through its static methods.
     */
    private ConfigurationFactory(){}

    /**
     * Specifies the name of a file system file that the factory will
     * load and registers it under the name DEFAULT_CONFIGURATION.
     *
     * @param argFilePath the file path of a file that will be loaded into the factory
     * @throws ApplicationException if a problem occurs (typically missing file or file is corrupted)
     */
    public static void loadFile(String argFilePath) throws ApplicationException {
        loadFile(DEFAULT_CONFIGURATION, argFilePath);
    }

    /**
     * Specifies the name of a resource that the factory will
     * load and registers it under the name DEFAULT_CONFIGURATION.
     * <p/>
     * The resource name can be anything that is acceptable by the * Class.getResourte() method.
     *
     * @param argResource the file path of a file that will be loaded into the factory
     * @throws ApplicationException if a problem occurs (typically missing file or file is corrupted)
     */
    public static void loadResource(String argResource) throws ApplicationException {
        loadResource(DEFAULT_CONFIGURATION, argResource);
    }

    /**
     * Specifies the name of a file system file that the factory will
     * load and registers it under the name that is specified by argName.
     *
     * @param argName     name of the configuration
     * @param argFilePath the file path of a file that will be loaded into the factory
     * @throws ApplicationException if a problem occurs (typically missing file or file is corrupted)
     */
    public static void loadFile(String argName, String argFilePath) throws ApplicationException {
        // The configuration is registered only after it loads, so if loading throws, whatever was
        // already under argName stays in place.
        Configuration config = new Configuration();
        config.loadFile(argFilePath);
        // Loading again under an existing name replaces the earlier configuration without warning.
        configurations.put(argName, config);
    }

    /**
     * Specifies the name of a resource that the factory will
     * load and registers it under the name that is specified by argName.
     * <p/>
     * The resource name can be anything that is acceptable by the * Class.getResourte() method.
     *
     * @param argName     name of the configuration
     * @param argResource the file path of a file that will be loaded into the factory
     * @throws ApplicationException if a problem occurs (typically missing file or file is corrupted)
     */
    public static void loadResource(String argName, String argResource) throws ApplicationException {
        Configuration config = new Configuration();
        config.loadResource(argResource);
        // Same rule as loadFile: a failed load leaves the previous entry, and a successful one
        // overwrites it.
        configurations.put(argName, config);
    }

    /**
     * Returns a configuration that has been registered under the name specified by argName
     *
     * @param argName name of the configuration
     * @return a configuration that has been registered under the name specified by argName
     */
    public static Configuration getConfiguration(String argName) {
        // Returns null when nothing is registered under argName, including DEFAULT_CONFIGURATION
        // before any load.
        return (Configuration) configurations.get(argName);
    }

    /**
     * Returns a configuration that has been registered under the name DEFAULT_CONFIGURATION
     *
     * @return a default configuration
     */
    public static Configuration getConfiguration() {
        return getConfiguration(DEFAULT_CONFIGURATION);
    }

    /**
     * Shared by all callers. Access to this HashMap is not synchronized, so threads that load and
     * look up configurations concurrently must coordinate among themselves.
     */
    private static Map configurations = new HashMap();
}
