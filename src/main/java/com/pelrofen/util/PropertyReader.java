package com.pelrofen.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The type Property reader.
 */
public class PropertyReader {
    private final Properties properties;

    /**
     * Reads build.prop fresh on every getInstance() call. The stream is closed on both the success
     * and failure paths, and the original error is rethrown.
     */
    private PropertyReader() throws IOException {
        properties = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(in);
        } catch (Throwable t) {
            if (in != null)
                in.close();
            throw t;
        }
        in.close();
    }

    /**
     * Gets property.
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the property
     */
    public String getProperty(String key, String defaultValue) {
        // Returns defaultValue when the key is absent from the file.
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Gets instance.
     *
     * @return the instance
     * @throws IOException the io exception
     */
    public static PropertyReader getInstance() throws IOException {
        return new PropertyReader();
    }
}
