/*
 * Part of the stand-in for the native OFD renderer library behind
 * com.dorvador.ofd.render.impl.NativeRender (see StubRender): one opened OFD package, a zip of
 * XML parts (OFD.xml, Document.xml, pages and the rest), kept in memory, edited as DOM and
 * written back as a zip on save, the edited parts anew and every other entry with its own bytes
 * (reading and writing through the shared stubs/ofd).
 */
package com.dorvador.ofd.stub.renderer;

import static com.dorvador.ofd.stub.ofd.OfdXml.add;
import static com.dorvador.ofd.stub.ofd.OfdXml.child;
import static com.dorvador.ofd.stub.ofd.OfdXml.children;
import static com.dorvador.ofd.stub.ofd.OfdXml.local;
import static com.dorvador.ofd.stub.ofd.OfdXml.text;
import static com.dorvador.ofd.stub.ofd.OfdZip.path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.EventTarget;

import com.dorvador.ofd.stub.ofd.OfdXml;
import com.dorvador.ofd.stub.ofd.OfdZip;

class OfdPackage {

	final File file;
	/** entry name to bytes, in zip order */
	final Map<String, byte[]> entries;
	/** entries parsed so far */
	private final Map<String, Document> xml = new HashMap<>();
	/** parsed entries edited since, or added; only these are written back from here on save */
	private final Set<String> changed = new HashSet<>();
	/** path of Document.xml */
	final String root;
	final Document ofd;
	final Document doc;
	int background = 0xFFFFFFFF;

	OfdPackage(File file) throws Exception {
		this.file = file;
		entries = OfdZip.read(file);
		ofd = xml("OFD.xml");
		if (ofd == null) {
			throw new IOException("No OFD.xml in " + file);
		}
		root = path("", text(child(body(), "DocRoot")));
		doc = xml(root);
		if (doc == null) {
			throw new IOException("No " + root + " in " + file);
		}
	}

	Element body() {
		return child(ofd.getDocumentElement(), "DocBody");
	}

	/** The parsed part, or null when the package has no such entry. */
	Document xml(String name) throws Exception {
		if (name == null) {
			return null;
		}
		Document d = xml.get(name);
		if (d == null && entries.containsKey(name)) {
			d = OfdXml.parse(entries.get(name));
			// any change to the part's tree marks it as edited
			((EventTarget) d).addEventListener("DOMSubtreeModified", e -> changed.add(name), false);
			xml.put(name, d);
		}
		return d;
	}

	/** Adds a new part holding an empty root element. */
	Document create(String name, String rootName) throws Exception {
		Document d = OfdXml.newPart(doc.getDocumentElement().getNamespaceURI(), rootName);
		entries.put(name, new byte[0]);
		xml.put(name, d);
		changed.add(name);
		return d;
	}

	void remove(String name) {
		entries.remove(name);
		xml.remove(name);
		changed.remove(name);
	}

	/** The part a child element of Document.xml (Annotations, Attachments, CustomTags) names. */
	String docPart(String name) {
		Element e = child(doc.getDocumentElement(), name);
		return e == null ? null : path(root, text(e));
	}

	List<Element> pages() {
		return children(child(doc.getDocumentElement(), "Pages"), "Page");
	}

	int count() {
		return pages().size();
	}

	String pageLoc(int i) {
		return path(root, pages().get(i).getAttribute("BaseLoc"));
	}

	Document content(int i) throws Exception {
		return xml(pageLoc(i));
	}

	int pageIndex(String id) {
		List<Element> pages = pages();
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).getAttribute("ID").equals(id == null ? null : id.trim())) {
				return i;
			}
		}
		return -1;
	}

	String pageId(int i) {
		return pages().get(i).getAttribute("ID");
	}

	/** Page box x, y, width, height in mm: the page's own area, else the document's. */
	float[] box(int i) throws Exception {
		Element area = child(content(i).getDocumentElement(), "Area");
		if (area == null) {
			area = child(child(doc.getDocumentElement(), "CommonData"), "PageArea");
		}
		float[] b = floats(text(child(area, "PhysicalBox")));
		return b.length == 4 ? b : new float[] {0, 0, 210, 297};
	}

	/** Font elements by ID from the document's public and document resources. */
	Map<String, Element> fonts() throws Exception {
		Map<String, Element> fonts = new HashMap<>();
		Element common = child(doc.getDocumentElement(), "CommonData");
		List<Element> res = children(common, "PublicRes");
		res.addAll(children(common, "DocumentRes"));
		for (Element r : res) {
			Document d = xml(path(root, text(r)));
			if (d == null) {
				continue;
			}
			for (Element f : children(child(d.getDocumentElement(), "Fonts"), "Font")) {
				fonts.put(f.getAttribute("ID"), f);
			}
		}
		return fonts;
	}

	private static final List<String> ORDER = java.util.Arrays.asList("CommonData", "Pages", "Outlines",
			"Permissions", "Actions", "VPreferences", "Bookmarks", "Annotations", "Attachments", "CustomTags",
			"Extensions");

	/** The child of Document.xml's root with that name, added in schema order when missing. */
	Element section(String name) {
		Element r = doc.getDocumentElement();
		Element e = child(r, name);
		if (e == null) {
			e = add(r, name);
			for (Element s : children(r, null)) {
				if (ORDER.indexOf(local(s)) > ORDER.indexOf(name)) {
					r.insertBefore(e, s);
					break;
				}
			}
		}
		return e;
	}

	/** Next free object ID, counted in CommonData/MaxUnitID. */
	String nextId() {
		Element max = child(child(doc.getDocumentElement(), "CommonData"), "MaxUnitID");
		int id = Integer.parseInt(text(max).trim()) + 1;
		max.setTextContent(String.valueOf(id));
		return String.valueOf(id);
	}

	void save(File to) throws Exception {
		for (String name : changed) {
			entries.put(name, OfdXml.bytes(xml.get(name)));
		}
		File target = (to == null) ? file : to.getAbsoluteFile();
		File tmp = new File(target.getParentFile(), target.getName() + ".tmp");
		try (OutputStream os = new FileOutputStream(tmp)) {
			OfdZip.write(entries, os);
		}
		Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/* number helpers of the renderer */

	static float[] floats(String s) {
		if (s == null || s.trim().isEmpty()) {
			return new float[0];
		}
		String[] v = s.trim().split("\\s+");
		float[] f = new float[v.length];
		for (int i = 0; i < v.length; i++) {
			f[i] = Float.parseFloat(v[i]);
		}
		return f;
	}

	static float num(Element e, String attr, float def) {
		String v = e.getAttribute(attr);
		return v.isEmpty() ? def : Float.parseFloat(v.trim());
	}
}
