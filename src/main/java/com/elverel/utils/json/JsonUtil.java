package com.elverel.utils.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Json related utilities.
 */
public class JsonUtil {

    /**
    * Returns a pretty-printed JSON with elements in alphabetical order.
    *
    * @param jsonString A string with JSON content.
    * @return A string with JSON pretty printed and elements in alphabetical order.
    */
    public String prettyPrintJson(String jsonString) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonNode = mapper.readTree(new StringReader(jsonString));
        // ObjectNode keeps insertion order, so reordering the tree in place makes the printer emit
        // fields alphabetically.
        orderJson(jsonNode);
        StringWriter writer = new StringWriter();
        mapper.writerWithDefaultPrettyPrinter().writeValue(writer, jsonNode);
        return writer.toString();
    }

    /**
     * Returns a JSON with elements in alphabetical order.
     *
     * @param jsonString A string with JSON content.
     * @return A string with JSON elements in alphabetical order.
     */
    public String orderJson(String jsonString) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonNode = mapper.readTree(new StringReader(jsonString));
        orderJson(jsonNode);
        StringWriter writer = new StringWriter();
        mapper.writeValue(writer, jsonNode);
        return writer.toString();
    }

    /*
     * Recursively reorders the fields of every object node alphabetically.
     */
    private void orderJson(JsonNode jsonNode) {
        // Scalar nodes have no fields to reorder and no children to recurse into.
        if (!jsonNode.isContainerNode()) {
            return;
        }

        if (jsonNode.isObject()) {

            /*
           * Make a list of all the field names of this object node
           */
            ObjectNode objectNode = (ObjectNode) jsonNode;
            List<String> fieldNamesList = new ArrayList<String>();
            Iterator<String> fieldNamesItr = objectNode.fieldNames();

            while (fieldNamesItr.hasNext()) {
                fieldNamesList.add(fieldNamesItr.next());
            }

            /*
           * Sort the field names alphabetically
           */
            String[] fieldNamesArray = fieldNamesList.toArray(new String[fieldNamesList.size()]);
            // Strings sort by UTF-16 code unit, so uppercase names come before lowercase ones ("B"
            // before "a").
            Arrays.sort(fieldNamesArray);

            /*
           * Make a list of the child nodes in alphabetical order of their field names
           */
            List<JsonNode> chilldrenNodesList = new ArrayList<JsonNode>(fieldNamesArray.length);

            // The children are captured before the removal below detaches them from the object.
            for (int i = 0; i < fieldNamesArray.length; i++) {

                chilldrenNodesList.add(objectNode.get(fieldNamesArray[i]));

            }

            /*
           * Remove all children
           */

            objectNode.remove(fieldNamesList);

            /*
           * Add all children (that are now ordered) back to parent
           */
            for (int i = 0; i < fieldNamesArray.length; i++) {

                // Each set appends at the end of the now-empty object, so insertion order becomes
                // sorted order.
                objectNode.set(fieldNamesArray[i], chilldrenNodesList.get(i));
            }

        }

        /*
       * Recurse through children!
       */
        for (JsonNode childNode : jsonNode) {

            // Arrays are iterated as well, so objects nested in arrays get ordered too, while
            // array element order is kept.
            orderJson(childNode);
        }
    }

    /**
     * Returns a subset of a JSON hierarchy based on a path.
     *
     * @param jsonString A string with JSON content.
     * @param fieldsPath A series of consecutive element names to select a deep JSON subset
     * TODO: only selects a single json node
     * @return A string with the JSON subset or null if nothing was found.
     */
    public String jsonSubset(String jsonString, String[] fieldsPath) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonNode = mapper.readTree(new StringReader(jsonString));
        JsonNode currentNode = jsonNode;
        for (String fieldName : fieldsPath) {
            // path() never returns null. A missing field yields a MissingNode, and further path()
            // calls stay missing, so one check after the loop covers any depth. An empty path
            // selects the whole document.
            currentNode = currentNode.path(fieldName);
        }
        // Only an absent path gives null; a field holding JSON null is returned as the string
        // "null".
        if (currentNode.isMissingNode()) {
            return null;
        }
        StringWriter writer = new StringWriter();
        mapper.writeValue(writer, currentNode);
        return writer.toString();
    }

    /**
     * Returns the JSON with the element at the given path removed.
     *
     * @param jsonString A string with JSON content.
     * @param fieldPathToExclude Element to exclude from result
     * @return A string with the remaining JSON or null if the parent path was not found.
     */
    public String jsonExclude(String jsonString, String[] fieldPathToExclude) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode jsonNode = mapper.readTree(new StringReader(jsonString));
        JsonNode currentNode = jsonNode;
        // This walks to the parent of the last element. With a one-element path, the root itself
        // is the parent.
        for (int i = 0; i < fieldPathToExclude.length - 1; i++) {
            currentNode = currentNode.path(fieldPathToExclude[i]);
        }
        if (currentNode.isMissingNode()) {
            return null;
        }

        // When the parent is an array, the field is removed from every element. For example,
        // ["items","id"] strips id from each object in items.
        Iterable<JsonNode> nodesToProcess = currentNode.isArray() ? currentNode
            : Arrays.asList(currentNode);
        for (JsonNode nodeToProcess : nodesToProcess) {
            // has() is false for non-object elements, so the cast below only runs on object nodes.
            if (nodeToProcess.has(fieldPathToExclude[fieldPathToExclude.length - 1])) {
                ((ObjectNode) nodeToProcess)
                    .remove(fieldPathToExclude[fieldPathToExclude.length - 1]);
            }
        }
        StringWriter writer = new StringWriter();
        // The whole root is written, not the parent, because the removal changed the tree in
        // place.
        mapper.writeValue(writer, jsonNode);
        return writer.toString();
    }

    /**
     * Returns a JSON string from an object instance.
     *
     * @param object The object instance to transfrom in a JSON String
     * @return A string with the jsonified object
     */
    public String jsonFromObject(Object object) throws Exception {
        StringWriter writer = new StringWriter();
        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(writer, object);
        return writer.toString();
    }

    /**
     * Returns a json string from an object.
     *
     * @return  A json string representation of the given object.
     */
    public static String objectToJsonString(Object object) {
        String result = null;

        try {
            ObjectMapper mapper = new ObjectMapper();
            // JsonParseException and JsonMappingException extend IOException, so Java requires
            // them to be caught before it. Every handler throws, so only a successful result is
            // ever returned.
            result = mapper.writeValueAsString(object);
        } catch (JsonParseException jpe) {
            handleExceptionInObjectToJsonString(jpe, object.getClass().getName());
        } catch (JsonMappingException jme) {
            handleExceptionInObjectToJsonString(jme, object.getClass().getName());
        } catch (IOException ioe){
            handleExceptionInObjectToJsonString(ioe, object.getClass().getName());
        }

        return result;
    }

    /**
     * Returns an object for the given json string and for the given class name.
     *
     * @return  Object that is deserialized from the json string.
     */
    public static <T> T objectFromJsonString(Class<T> classType, String content) {
        T result = null;

        try {
            ObjectMapper mapper = new ObjectMapper();
            // Every failure ends in a thrown JsonException, never in a null return.
            result = mapper.readValue(content, classType);
        } catch (JsonParseException jpe) {
            handleExceptionInObjectFromJsonString(jpe, classType.getName(), content);
        } catch (JsonMappingException jme) {
            handleExceptionInObjectFromJsonString(jme, classType.getName(), content);
        } catch (IOException ioe){
            handleExceptionInObjectFromJsonString(ioe, classType.getName(), content);
        }

        return result;
    }

    /**
     * A handler for exception while transfoming an object to Json string.
     */
    private static void handleExceptionInObjectToJsonString(Exception ex, String className) {
        String errorMessage = String.format("The object: %s failed to get serialized to a Json " +
          "string due to the following error: %s", className, ex.getMessage());
        throw new JsonException(errorMessage);
    }

    /**
     * A handler for exception while transfoming Json string to an object.
     */
    private static void handleExceptionInObjectFromJsonString(Exception ex, String className,
      String jsonString) {
        // The message embeds the whole input JSON, so its length grows with the content.
        String errorMessage = String.format("The object: %s failed get deserialized" +
          " from the Json string: %s due to the following error: %s",
          className, jsonString, ex.getMessage());
        throw new JsonException(errorMessage);
    }

}
