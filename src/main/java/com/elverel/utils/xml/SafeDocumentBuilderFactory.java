/*
 * Builds DOM document builders, each from a fresh DocumentBuilderFactory set to reject DOCTYPE
 * declarations and not to resolve external entities or XInclude. The two public methods differ
 * only in namespace awareness, and both delegate to the private method that does the configuring.
 */
package com.elverel.utils.xml;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Creates document builders that cannot reach outside the parsed document:
 * DOCTYPE declarations, external entities and XInclude are all refused.
 */
public final class SafeDocumentBuilderFactory {

    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        return newDocumentBuilder(false);
    }

    public static DocumentBuilder newNamespaceAwareDocumentBuilder() throws ParserConfigurationException {
        return newDocumentBuilder(true);
    }

    private static DocumentBuilder newDocumentBuilder(boolean namespaceAware) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With doctype declarations disallowed, a document carrying any DOCTYPE fails to parse
        // with an exception before its entities are read, so the entity settings below apply only
        // if that feature is unsupported or removed.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        factory.setNamespaceAware(namespaceAware);
        return factory.newDocumentBuilder();
    }
}
