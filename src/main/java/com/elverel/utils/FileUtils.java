package com.elverel.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

/**
 * This class implements common file utility methods.
 */
public class FileUtils {

    /**
     * One shared mapper with default settings. ObjectMapper can be shared across threads once
     * configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Create a temporary file.
     *
     * @param prefix      String with prefix name of temporary file.
     * @param suffix      String with suffix name of temporary file.
     *
     * @return temporary file.
     */
    public static File createTempFile(String prefix, String suffix) throws Exception {
        // The prefix must be at least three characters and a null suffix gives ".tmp". The file is
        // not deleted automatically.
        return File.createTempFile(prefix, suffix);
    }


    /**
     * Read a file that contains JSON string and deserialize it into the object of the provided type.
     *
     * @param file      File with JSON string.
     * @param classType Type of the deserialized object.
     *
     * @return deserialized object.
     */
    public static <T> T readJsonFile(File file, Class<T> classType) throws Exception {
        return OBJECT_MAPPER.readValue(file, classType);
    }

    /**
     * Serialize the provided object into JSON string and store this string into a file.
     *
     * @param file  File for storing JSON string.
     * @param value Object to serialize into JSON.
     */
    public static void writeJsonToFile(File file, Object value) throws Exception {
        // Creates the file or overwrites it.
        OBJECT_MAPPER.writeValue(file, value);
    }
}
