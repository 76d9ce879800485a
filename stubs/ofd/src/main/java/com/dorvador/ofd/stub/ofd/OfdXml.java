/*
 * Shared part of the stand-ins (engine, renderer, office parser), not a stand-in itself: the XML
 * parts of an OFD package as namespace-aware DOM, and the element helpers they use on them.
 */
package com.dorvador.ofd.stub.ofd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class OfdXml {

	private OfdXml() {
	}

	public static Document parse(byte[] data) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
	}

	/** The part as UTF-8 XML. */
	public static byte[] bytes(Document d) throws IOException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.transform(new DOMSource(d), new StreamResult(out));
			return out.toByteArray();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** A new part holding an empty root element, ofd:root in namespace ns (plain root for a null ns). */
	public static Document newPart(String ns, String root) throws IOException {
		try {
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			d.appendChild(ns == null ? d.createElement(root) : d.createElementNS(ns, "ofd:" + root));
			return d;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/* DOM helpers, by local name so any namespace prefix fits */

	/** The first child element with one of the local names. */
	public static Element child(Element e, String... names) {
		for (Node n = (e == null) ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && Arrays.asList(names).contains(local(n))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Child elements with the local name, or all child elements for a null name. */
	public static List<Element> children(Element e, String name) {
		List<Element> l = new ArrayList<>();
		for (Node n = (e == null) ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(local(n)))) {
				l.add((Element) n);
			}
		}
		return l;
	}

	public static String local(Node n) {
		return n.getLocalName() == null ? n.getNodeName() : n.getLocalName();
	}

	public static String text(Element e) {
		return e == null ? null : e.getTextContent().trim();
	}

	/** A new element named like its parent's namespace. */
	public static Element add(Element parent, String name) {
		Document d = parent.getOwnerDocument();
		String ns = parent.getNamespaceURI();
		String prefix = parent.getPrefix();
		Element e = (ns == null) ? d.createElement(name)
				: d.createElementNS(ns, (prefix == null ? "" : prefix + ":") + name);
		parent.appendChild(e);
		return e;
	}
}
