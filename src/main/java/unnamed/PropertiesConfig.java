package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertiesConfig {

    /**
     * The logger.
     */
    private static final Logger LOGGER = Logger.getLogger(PropertiesConfig.class.getName());
    /**
     * The singleton instance.
     */
    private static final PropertiesConfig INSTANCE = new PropertiesConfig();
    /**
     * The list of loaded files.
     */
    public final ArrayList<String> loadedFiles = new ArrayList<>();
    /**
     * The properties.
     */
    private final Properties properties = new Properties();

    public static PropertiesConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Load the properties file.
     *
     * @param filename the filename.
     * @return the {@link PropertiesConfig}.
     */
    public final PropertiesConfig load(String filename) {
        InputStream in = null;
        try {
            try {
                in = PropertiesConfig.class.getResourceAsStream(filename);
                if (in != null) {
                    properties.load(in);
                    loadedFiles.add(filename);
                } else {
                    LOGGER.log(Level.SEVERE, filename + " not found");
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, filename + " not found", e);
        }
        return this;
    }

    /**
     * Get the property.
     *
     * @param key the key.
     * @return the property.
     */
    public final String getProperty(String key) {
        String p = properties.getProperty(key);
        if (p == null) {
            LOGGER.warning(key + " not found in " + loadedFiles);
            return "";
        } else {
            return p.trim();
        }
    }

    /**
     * Get the boolean property.
     *
     * @param key the key.
     * @return the property.
     */
    public final boolean getBoolean(String key) {
        return Boolean.valueOf(this.getProperty(key));
    }

    public final boolean hasProperty(String key) {
        return key != null && properties.getProperty(key) != null;
    }
}
