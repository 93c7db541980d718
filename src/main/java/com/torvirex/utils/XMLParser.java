/*
 * Turns a reply's XML text into a DOM Document with getDomElement. getValue then reads the text of
 * a named element under any element of such a document.
 */
package com.torvirex.utils;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the XML text of a web service reply into a DOM document and the text of its elements.
 */
public class XMLParser {

	/**
	 * Log tag; it follows the class name if the class is renamed.
	 */
	private static final String TAG = XMLParser.class.getSimpleName();

	/**
	 * Returns the parsed document, or null when the text is not well-formed XML (the error is
	 * logged).
	 */
	public Document getDomElement(String pXml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// A new builder on each call keeps no parser state between calls; the StringReader
			// feeds the text in as characters, with no byte encoding step.
			return builder.parse(new InputSource(new StringReader(pXml)));
		} catch (Exception e) {
			// Every failure ends here, including builder configuration errors as well as malformed
			// text, so callers must check the result for null.
			Log.e(TAG, "Error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Text of the first element named pTag under pItem, or an empty string when there is none.
	 */
	public String getValue(Element pItem, String pTag) {
		// getElementsByTagName searches all descendants, not only direct children, in document
		// order, so a nested element of the same name can be the one whose text is returned.
		NodeList nodes = pItem.getElementsByTagName(pTag);
		if (nodes.getLength() == 0) {
			return "";
		}
		return nodes.item(0).getTextContent();
	}
}
