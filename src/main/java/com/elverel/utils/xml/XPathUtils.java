package com.elverel.utils.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Wrapper around java XPath api
 *
 */
public class XPathUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(XPathUtils.class);

    /**
     * Every prefix used in an ExpressionType must be listed here. Otherwise getNamespaceURI
     * returns null and the prefix cannot be resolved during evaluation.
     */
    private static final Map<String, String> PREFIX_TO_NAMESPACE_MAPPER = new HashMap<String, String>() {{
        put("md", "urn:oasis:names:tc:SAML:2.0:metadata");
        put("ds", "http://www.w3.org/2000/09/xmldsig#");
        put("saml2p", "urn:oasis:names:tc:SAML:2.0:protocol");
        put("saml2", "urn:oasis:names:tc:SAML:2.0:assertion");
    }};

    /**
     * Appended to a service element path. It matches any Binding that contains the HTTP-POST URN,
     * not only an equal one. With a STRING return type, only the first matching Location is
     * returned, or an empty string if none matches.
     */
    private static final String POST_BINDING_SERVICE_LOCATION = "[(contains(@Binding,\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\"))]/@Location";


    /**
     * Enum for list of commonly used xpath expressions
     */
    public enum ExpressionType {
        //provide namespace prefix for returned nodes (for example, X509Certificate) as xpath evaluation does not maintain namespace information
        // return node set
        IDP_DESCRIPTOR_NODES("//md:EntityDescriptor/md:IDPSSODescriptor",
            XPathConstants.NODESET),
        /**
         * not(@*) accepts a KeyDescriptor with no attributes at all. One carrying some other
         * attribute but no use is excluded.
         */
        IDP_SIGNING_CERTIFICATE(
            "//md:EntityDescriptor/md:IDPSSODescriptor/md:KeyDescriptor[not(@*) or (contains(@use, \"signing\"))]/ds:KeyInfo/ds:X509Data/ds:X509Certificate",
            XPathConstants.NODESET),
        IDP_ENCRYPTION_CERTIFICATE(
            "//md:EntityDescriptor/md:IDPSSODescriptor/md:KeyDescriptor[not(@*) or (contains(@use, \"encryption\"))]/ds:KeyInfo/ds:X509Data/ds:X509Certificate",
            XPathConstants.NODESET),

        //return issuer
        AUTHN_RESPONSE_ISSUER("//saml2p:Response/saml2:Issuer/text()", XPathConstants.STRING),
        LOGOUT_RESPONSE_ISSUER("//saml2p:LogoutResponse/saml2:Issuer/text()", XPathConstants.STRING),
        LOGOUT_REQUEST_ISSUER("//saml2p:LogoutRequest/saml2:Issuer/text()", XPathConstants.STRING),

        // attributes
        ENTITY_ID("//md:EntityDescriptor/@entityID", XPathConstants.STRING),


        //URLs
        SP_ACS_URL("//md:EntityDescriptor/md:SPSSODescriptor/md:AssertionConsumerService" +
            POST_BINDING_SERVICE_LOCATION,
            XPathConstants.STRING),
        IDP_SSO_ENDPOINT("//md:EntityDescriptor/md:IDPSSODescriptor/md:SingleSignOnService" +
            POST_BINDING_SERVICE_LOCATION,
            XPathConstants.STRING),
        SP_SLO_ENDPOINT("//md:EntityDescriptor/md:SPSSODescriptor/md:SingleLogoutService" +
            POST_BINDING_SERVICE_LOCATION,
            XPathConstants.STRING),
        IDP_SLO_ENDPOINT("//md:EntityDescriptor/md:IDPSSODescriptor/md:SingleLogoutService" +
            POST_BINDING_SERVICE_LOCATION,
            XPathConstants.STRING);

        private String m_expressionType;

        private QName m_returnType;

        ExpressionType(String expr, QName returnType) {
            m_expressionType = expr;
            m_returnType = returnType;
        }

        /**
         * This text is what getXPathValue evaluates, so changing toString changes the query.
         */
        @Override
        public String toString() {
            return m_expressionType;
        }

        private QName getReturnType() {
            return m_returnType;
        }
    }

    /**
     * Retrieves typed result from Xpath expression. User must know the type of the expression:
     * not all nodes can be retrieved directly and may require to node content.
     *
     * @param stream - xml to evaluate
     * @param expression - {@link ExpressionType}
     * @param clazz - class type to return
     * @param <T> - type to return
     */
    public static <T> T getXPathValueFromStream(InputStream stream, ExpressionType expression, Class<T> clazz) {
        try {
            // Namespace awareness is required because the expressions use prefixed steps, which
            // would not match otherwise.
            DocumentBuilder builder = SafeDocumentBuilderFactory.newNamespaceAwareDocumentBuilder();
            Document doc = builder.parse(stream);

            return getXPathValue(expression, doc, clazz);

        } catch (Exception e) {
            // clazz is never checked against the result. A wrong clazz shows up as a
            // ClassCastException at the caller's assignment, not here.
            LOGGER.error("Failed to evaluate XPATH in the provided input", e);
            throw new RuntimeException("Error while trying to XPath value from input", e);
        }
    }

    /**
     * Retrieves typed result from Xpath expression. User must know the type of the expression:
     * not all nodes can be retrieved directly and may require to node content.
     *
     * @param expression - {@link ExpressionType}
     * @param context - an input context used for evaluating the expression
     * @param clazz - class type to return
     * @param <T> - type to return
     */
    private static <T> T getXPathValue(ExpressionType expression, Object context, Class<T> clazz) throws XPathExpressionException {

        // A new XPath per call, because XPath objects are not thread-safe and so are not shared.
        XPath xpath = XPathFactory.newInstance().newXPath();
        //namespace for XPATH
        xpath.setNamespaceContext(new NamespaceContext() {
            @Override
            public String getNamespaceURI(String prefix) {
                return PREFIX_TO_NAMESPACE_MAPPER.get(prefix);
            }

            @Override
            public String getPrefix(String namespaceURI) {
                return null;
            }

            @Override
            public Iterator<String> getPrefixes(String namespaceURI) {
                return null;
            }
        });

        // get result as return type in XPATH constants
        Object queryResult = xpath.evaluate(expression.toString(), context, expression.getReturnType());

        //post processing for return result
        switch (expression) {
            // Certificate expressions yield a NodeList, returned as a List of strings, so clazz
            // should be List. Other expressions return the raw result: a String for STRING, a
            // NodeList for IDP_DESCRIPTOR_NODES.
            case IDP_SIGNING_CERTIFICATE:
            case IDP_ENCRYPTION_CERTIFICATE:
                return (T) extractTextFromListOfNodes((NodeList) queryResult);
            default:
                return (T) queryResult;
        }
    }

    /**
     * Retrieves text contents from list of XML nodes.
     *
     * @param listOfNodes - list of XML Nodes
     * @return list of strings
     */

    private static List<String> extractTextFromListOfNodes (NodeList listOfNodes) {
        // An empty NodeList gives an empty list.
        List<String> contents = new ArrayList<>(listOfNodes.getLength());
        for (int i=0; i< listOfNodes.getLength(); i++) {
            // Text content is not trimmed, so line breaks inside the certificate element are kept.
            contents.add (listOfNodes.item(i).getTextContent());
        }
        return contents;
    }
}
