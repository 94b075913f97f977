/*
 * Reads one properties file and copies its entries into the System properties without replacing
 * keys already set. This way, values passed with -D override the file.
 */
package de.ixvinix.security.properties;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Loads the settings of ixvinix into the System properties, where a value given with -D wins.
 */
public class IxvinixProperties {
    public static final String PROPERTIES_PROPERTY = "de.ixvinix.properties";
    public static final String DEFAULT_FILE = "ixvinix.properties";

    private IxvinixProperties() {
    }

    /**
     * @param file the properties file; null means the file named by -Dde.ixvinix.properties, else
     *     ixvinix.properties in the working directory, which may be missing
     */
    public static void loadIxvinixProperties(String file) throws IOException {
        // An explicit argument takes precedence over the system property; the default file is used
        // only when neither names a file.
        String name = (file != null) ? file : System.getProperty(PROPERTIES_PROPERTY);
        Path path = Path.of((name != null) ? name : DEFAULT_FILE);
        // A missing default file is skipped silently. A named file that is missing makes
        // newBufferedReader throw an IOException instead.
        if ((name == null) && !Files.exists(path)) {
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(path)) {
            properties.load(reader);
        }
        // putIfAbsent keeps any value already present, whether it came from -D or from an earlier
        // load.
        properties.forEach((key, value) -> System.getProperties().putIfAbsent(key, value));
    }
}
