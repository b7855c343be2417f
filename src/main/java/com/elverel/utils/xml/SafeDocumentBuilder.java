/*
 * Wraps a DocumentBuilder from SafeDocumentBuilderFactory.newDocumentBuilder() and forwards every
 * overridden call to that one delegate, so parsing, new documents and resolver or handler settings
 * all share its configuration.
 */
package com.elverel.utils.xml;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SafeDocumentBuilder extends DocumentBuilder {
    /**
     * Built during field initialization, so a ParserConfigurationException here escapes through
     * the constructor's throws clause.
     */
    private final DocumentBuilder m_delegate = SafeDocumentBuilderFactory.newDocumentBuilder();

    SafeDocumentBuilder() throws ParserConfigurationException {
    }

    /**
     * The base class's other parse overloads wrap their input in an InputSource and land here.
     */
    @Override
    public Document parse(InputSource is) throws SAXException, IOException {
        return m_delegate.parse(is);
    }

    @Override
    public boolean isNamespaceAware() {
        return m_delegate.isNamespaceAware();
    }

    @Override
    public boolean isValidating() {
        return m_delegate.isValidating();
    }

    @Override
    public void setEntityResolver(EntityResolver er) {
        m_delegate.setEntityResolver(er);
    }

    @Override
    public void setErrorHandler(ErrorHandler eh) {
        m_delegate.setErrorHandler(eh);
    }

    @Override
    public Document newDocument() {
        return m_delegate.newDocument();
    }

    @Override
    public DOMImplementation getDOMImplementation() {
        return m_delegate.getDOMImplementation();
    }
}
