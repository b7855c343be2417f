/*
 * Reads values from a sample SAML identity-provider metadata document through XPathUtils'
 * predefined expressions. It also checks that a document declaring an external entity that points
 * at a local file fails to parse, and that the file's text appears in no exception message along
 * the cause chain. All documents are parsed from in-memory UTF-8 bytes.
 */
package com.elverel.utils.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elverel.utils.xml.XPathUtils.ExpressionType;

class XPathUtilsTest {
    private static final String POST = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
    private static final String REDIRECT = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
    /**
     * Metadata with signing and encryption keys and with redirect and POST endpoints for both
     * logout and sign-on, each listed redirect first, so the expected POST locations show that the
     * expressions select by binding rather than by position.
     */
    private static final String METADATA = "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\""
        + " xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" entityID=\"https://idp.example.invalid/metadata\">"
        + "<md:IDPSSODescriptor>"
        + "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo><ds:X509Data><ds:X509Certificate>SIGN</ds:X509Certificate>"
        + "</ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
        + "<md:KeyDescriptor use=\"encryption\"><ds:KeyInfo><ds:X509Data><ds:X509Certificate>ENCRYPT</ds:X509Certificate>"
        + "</ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
        + "<md:SingleLogoutService Binding=\"" + REDIRECT + "\" Location=\"https://idp.example.invalid/slo/redirect\"/>"
        + "<md:SingleLogoutService Binding=\"" + POST + "\" Location=\"https://idp.example.invalid/slo/post\"/>"
        + "<md:SingleSignOnService Binding=\"" + REDIRECT + "\" Location=\"https://idp.example.invalid/sso/redirect\"/>"
        + "<md:SingleSignOnService Binding=\"" + POST + "\" Location=\"https://idp.example.invalid/sso/post\"/>"
        + "</md:IDPSSODescriptor></md:EntityDescriptor>";

    private static InputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Parses METADATA afresh on each call, because a stream can be read only once, and returns the
     * expression's result as clazz.
     */
    private static <T> T value(ExpressionType expression, Class<T> clazz) {
        return XPathUtils.getXPathValueFromStream(stream(METADATA), expression, clazz);
    }

    @Test
    void readsSamlMetadataValues() {
        assertEquals("https://idp.example.invalid/metadata", value(ExpressionType.ENTITY_ID, String.class));
        // Certificate expressions return lists of certificate texts, one for each key descriptor
        // with the matching use attribute.
        assertEquals(Arrays.asList("SIGN"), value(ExpressionType.IDP_SIGNING_CERTIFICATE, List.class));
        assertEquals(Arrays.asList("ENCRYPT"), value(ExpressionType.IDP_ENCRYPTION_CERTIFICATE, List.class));
        assertEquals("https://idp.example.invalid/sso/post", value(ExpressionType.IDP_SSO_ENDPOINT, String.class));
        assertEquals("https://idp.example.invalid/slo/post", value(ExpressionType.IDP_SLO_ENDPOINT, String.class));
    }

    @Test
    void refusesDocumentWithExternalEntity(@TempDir Path dir) throws Exception {
        final Path secret = Files.write(dir.resolve("secret.txt"), "TOP-SECRET".getBytes(StandardCharsets.UTF_8));
        // Declares an entity that refers to the temp file by its file URI and places a reference
        // to that entity where the signing certificate text was.
        final String xml = "<?xml version=\"1.0\"?><!DOCTYPE md:EntityDescriptor [<!ENTITY xxe SYSTEM \""
            + secret.toUri() + "\">]>" + METADATA.replace(">SIGN<", ">&xxe;<");

        final RuntimeException e = assertThrows(RuntimeException.class,
            () -> XPathUtils.getXPathValueFromStream(stream(xml), ExpressionType.IDP_SIGNING_CERTIFICATE, List.class));
        // Walks the whole cause chain, because the file's text could be carried in any wrapped
        // exception's message and not only in the outermost one.
        for (Throwable t = e; t != null; t = t.getCause()) {
            assertFalse(String.valueOf(t.getMessage()).contains("TOP-SECRET"));
        }
    }

    @Test
    void safeDocumentBuilderParsesThroughDelegate() throws Exception {
        // An ordinary document without a DOCTYPE still parses through SafeDocumentBuilder, and its
        // text content reads back unchanged.
        assertEquals("text", new SafeDocumentBuilder().parse(stream("<a><b>text</b></a>")).getDocumentElement().getTextContent());
    }
}
