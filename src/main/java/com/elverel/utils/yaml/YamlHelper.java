package com.elverel.utils.yaml;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Wraps yaml dump and load methods after enabling some common options
 */
public class YamlHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(YamlHelper.class);

    /**
     * dumpToYaml using flow style BLOCK
     */
    public static String dumpToYamlBlock(Object obj) {
        return dumpToYaml(obj, DumperOptions.FlowStyle.BLOCK);
    }

    /**
     * dumpToYaml using flow style FLOW
     */
    public static String dumpToYamlFlow(Object obj) {
        return dumpToYaml(obj, DumperOptions.FlowStyle.FLOW);
    }

    /**
     * Serialise an object into a yaml doc string with an explicit document start.
     * @param obj an object to serialiase to yaml doc string
     * @param flowStyle flowStyle to use when outputting yaml
     * @return yaml string of the dumped object
     */
    private static String dumpToYaml(Object obj, DumperOptions.FlowStyle flowStyle) {
        DumperOptions yamlOptions = new DumperOptions();
        // Output starts with the "---" document marker.
        yamlOptions.setExplicitStart(true);
        yamlOptions.setDefaultFlowStyle(flowStyle);

        Yaml yaml = new Yaml(yamlOptions);
        return yaml.dump(obj);
    }

    /**
     * Deserialise yaml doc string into loaded object
     * @param yamlString yaml string to deserialise
     * @return loaded object. Returns null if yaml string cannot be deserialised
     */
    public static Object loadFromYaml(String yamlString) {
        Object loadedYaml = null;

        // A null yamlString throws inside the try and also ends up returning null. The replace
        // only rewrites occurrences written exactly as " !binary |".
        try {
           // Update the doc string in case of any "binary" blob
           yamlString =  yamlString.replace(" !binary |", " !!binary |-");

           // SafeConstructor is used to avoid RCE, which is possible while
           // loading external yaml file.
           Yaml yaml = new Yaml(new SafeConstructor());
           // SafeConstructor builds only standard YAML types. A tag naming a class fails and is
           // caught. An empty string also loads as null, so callers cannot tell empty input from
           // failure.
           loadedYaml = yaml.load(yamlString);

        } catch(Exception e) {
           LOGGER.error("Encountered error while trying load from yaml, returning null by default. ", e);
        }
        return loadedYaml;
    }
}
