/*
 * Stand-in for the host platform's class of this name: static DOM helpers.
 */
package com.top_logic.basic.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Static helpers for XML DOM processing.
 */
public final class DOMUtil {

	/**
	 * A new namespace-unaware {@link DocumentBuilder}.
	 *
	 * @throws IllegalStateException
	 *         If the XML parser cannot be configured.
	 */
	public static DocumentBuilder newDocumentBuilder() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		try {
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException("Cannot create a document builder.", ex);
		}
	}
}
