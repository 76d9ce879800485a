/*
 * Stand-in for the native OFD renderer library behind com.dorvador.ofd.render.impl.NativeRender.
 * libofdrender.so hands every native call here; the answers are computed from the opened OFD
 * package and delivered, before the call returns, through NativeRender's own callbacks (NewModel,
 * NewGraphUnit, NewList, NewMap, PutToMap, SetValue, GetValue, Add, DataReply, Rid, Log), as the
 * native renderer does. Nothing here is compiled against the render module.
 */
package com.dorvador.ofd.stub.renderer;

import static com.dorvador.ofd.stub.ofd.OfdXml.add;
import static com.dorvador.ofd.stub.ofd.OfdXml.child;
import static com.dorvador.ofd.stub.ofd.OfdXml.children;
import static com.dorvador.ofd.stub.ofd.OfdXml.local;
import static com.dorvador.ofd.stub.ofd.OfdXml.text;
import static com.dorvador.ofd.stub.ofd.OfdZip.path;
import static com.dorvador.ofd.stub.renderer.OfdPackage.floats;
import static com.dorvador.ofd.stub.renderer.OfdPackage.num;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.Provider;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers the renderer's native entry points in Java, from OFD packages held in memory and looked
 * up by the id that NativeRender's Rid callback returns. Each entry except count and close goes
 * through run, which returns NO_DOC for an unopened document and NO_PAGE for an out-of-range page
 * before the job starts. Any exception becomes ERROR plus a log line. Callback finds
 * NativeRender's methods by name through reflection, caches them, and uses them to build every
 * model, list and map sent back through DataReply. Outlines and annotations are read from the
 * package, and bookmark and annotation edits go into its XML in memory until save.
 */
public class StubRender {

	/* return codes, as RenderException reads them */
	private static final int OK = 1, ERROR = 0, NO_DOC = 2, NO_PAGE = 3, FAILED = 4;

	/* reply types of NativeRender */
	private static final int META = 0x00, SEARCH = 0x01, OUTLINE = 0x02, SEMANTIC = 0x03, SIGNATURE = 0x04,
			BOOKMARK = 0x05, PAGE_INFO = 0x06, RENDER = 0x07, SELECT = 0x08, FIND = 0x09, ANNOTATION = 0x0A,
			LIST_GU = 0x0B, ATTACHMENT = 0x0C;

	private static final int ADD = 1, MODIFY = 2, DELETE = 3;

	private static final int CASE_SENSITIVE = 0x01, WHOLE_WORD = 0x02, SBC_SENSITIVE = 0x04;

	private static final int LOG_INFO = 0x04, LOG_ERROR = 0x06;

	/** Graph unit classes by OFD element, in the order of OFDGraphUnit's type codes 1 to 7. */
	private static final String[][] UNITS = {{"ImageObject", "OFDImage"}, {"PathObject", "OFDPath"},
			{"TextObject", "OFDText"}, {"VideoObject", "OFDVideo"}, {"CompositeObject", "OFDComposite"},
			{"SVGObject", "OFDSvg"}, {"PageBlock", "OFDPageBlock"}};

	/** digests of signature references: JDK names, SM3 by name and by OID */
	private static final Provider BC = new BouncyCastleProvider();

	/** the NativeRender class, whose callbacks answer */
	private static Class<?> owner;

	/** open documents by render id */
	private static final Map<Integer, OfdPackage> docs = new ConcurrentHashMap<>();

	/* ---------------- entries called by libofdrender ---------------- */

	public static int init(Class<?> cls, String mod) {
		owner = cls;
		log(LOG_INFO, "Stand-in renderer ready");
		return OK;
	}

	public static int exit() {
		docs.clear();
		return OK;
	}

	public static int open(Object self, String ofd) {
		Callback cb = new Callback(self);
		try {
			docs.put(cb.rid(), new OfdPackage(new File(ofd)));
			return OK;
		} catch (Exception e) {
			log(LOG_ERROR, "Open " + ofd + " failed: " + e);
			return NO_DOC;
		}
	}

	public static int count(Object self) {
		OfdPackage d = docs.get(new Callback(self).rid());
		// a negative count tells the caller the document is not open
		return d == null ? -1 : d.count();
	}

	public static int background(Object self, int argb) {
		return run(self, -1, (cb, d) -> {
			d.background = argb;
			return OK;
		});
	}

	public static int inform(Object self, int page, int type) {
		return run(self, (type == PAGE_INFO || type == ANNOTATION) ? page : -1, (cb, d) -> {
			Object v;
			switch (type) {
			case META: v = meta(cb, d); break;
			case PAGE_INFO: v = pageInfo(cb, d, page); break;
			case OUTLINE: v = outlines(cb, d, child(d.doc.getDocumentElement(), "Outlines"), cb.call("NewList")); break;
			case BOOKMARK: v = bookmarks(cb, d); break;
			case SEMANTIC: v = semantics(cb, d); break;
			case SIGNATURE: v = signatures(cb, d); break;
			case ATTACHMENT: v = attachments(cb, d); break;
			case ANNOTATION: v = annotations(cb, d, page); break;
			default: return ERROR;
			}
			cb.call("DataReply", page, type, v);
			return OK;
		});
	}

	public static int operate(Object self, int page, int type, int action, Object model) {
		return run(self, type == ANNOTATION ? page : -1, (cb, d) -> {
			if (type == BOOKMARK) {
				return bookmark(cb, d, action, model);
			} else if (type == ANNOTATION) {
				return annotation(cb, d, page, action, model);
			}
			return ERROR;
		});
	}

	public static int search(Object self, String text, int start, int end, int flag) {
		return run(self, -1, (cb, d) -> {
			Object list = cb.call("NewList");
			int last = (end < 0 || end >= d.count()) ? d.count() - 1 : end;
			for (int p = Math.max(0, start); p <= last; p++) {
				search(cb, d, p, text, flag, list);
			}
			cb.call("DataReply", -1, SEARCH, list);
			return OK;
		});
	}

	public static int exportEntry(Object self, String entry, String to) {
		return run(self, -1, (cb, d) -> {
			byte[] data = d.entries.get(path("", entry));
			if (data == null) {
				log(LOG_ERROR, "No entry " + entry);
				return ERROR;
			}
			try (OutputStream out = new FileOutputStream(to)) {
				out.write(data);
			}
			return OK;
		});
	}

	public static int loadPage(Object self, int page) {
		return run(self, page, (cb, d) -> d.content(page) == null ? NO_PAGE : OK);
	}

	public static int releasePage(Object self, int page) {
		return run(self, page, (cb, d) -> OK);
	}

	public static int deletePage(Object self, int page) {
		return run(self, page, (cb, d) -> {
			String id = d.pageId(page);
			Element annots = annotsPage(d, id, false);
			if (annots != null) {
				d.remove(path(d.docPart("Annotations"), text(child(annots, "FileLoc"))));
				annots.getParentNode().removeChild(annots);
			}
			d.remove(d.pageLoc(page));
			Element p = d.pages().get(page);
			p.getParentNode().removeChild(p);
			return OK;
		});
	}

	public static int renderPage(Object self, int page, float x, float y, float w, float h, float dpi) {
		return run(self, page, (cb, d) -> {
			BufferedImage img = draw(d, page, x, y, w, h, dpi);
			int iw = img.getWidth(), ih = img.getHeight();
			// width and height, then each pixel as the bytes B, G, R, A
			ByteBuffer bb = ByteBuffer.allocate(8 + 4 * iw * ih);
			bb.putInt(iw).putInt(ih);
			for (int j = 0; j < ih; j++) {
				for (int i = 0; i < iw; i++) {
					int c = img.getRGB(i, j);
					bb.put((byte) c).put((byte) (c >> 8)).put((byte) (c >> 16)).put((byte) (c >>> 24));
				}
			}
			cb.call("DataReply", page, RENDER, bb.array());
			return OK;
		});
	}

	public static int renderPageTo(Object self, int page, String to, String type, float x, float y, float w,
			float h, float dpi) {
		return run(self, page, (cb, d) -> ImageIO.write(draw(d, page, x, y, w, h, dpi), type, new File(to)) ? OK : FAILED);
	}

	public static int selectAtPage(Object self, int page, float x, float y, float w, float h) {
		return run(self, page, (cb, d) -> {
			Object list = cb.call("NewList");
			Object prev = null;
			for (Text t : texts(d, page)) {
				List<Glyph> in = new ArrayList<>();
				for (Glyph g : t.glyphs) {
					float cx = g.x + g.w / 2, cy = g.y - g.size / 2;
					if (cx >= x && cx <= x + w && cy >= y && cy <= y + h) {
						in.add(g);
					}
				}
				if (!in.isEmpty()) {
					if (prev != null) {
						cb.call("SetValue", prev, "hasNext", 1);
					}
					prev = line(cb, page, in);
					cb.call("AddToList", list, prev);
				}
			}
			cb.call("DataReply", page, SELECT, list);
			return OK;
		});
	}

	public static int listUnitAtPage(Object self, int page, int type) {
		return run(self, page, (cb, d) -> {
			Object list = cb.call("NewList");
			NodeList all = d.content(page).getElementsByTagNameNS("*", "*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				int t = unitType(e);
				if (t > 0 && (type == 0 || type == t)) {
					Object u = unit(cb, d, page, e);
					if (u != null) {
						cb.call("AddToList", list, u);
					}
				}
			}
			cb.call("DataReply", page, LIST_GU, list);
			return OK;
		});
	}

	public static int findUnitAtPage(Object self, int page, String id) {
		return run(self, page, (cb, d) -> {
			NodeList all = d.content(page).getElementsByTagNameNS("*", "*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				Object u = (unitType(e) > 0 && e.getAttribute("ID").equals(id)) ? unit(cb, d, page, e) : null;
				if (u != null) {
					cb.call("DataReply", page, FIND, u);
					break;
				}
			}
			// no such unit: nothing is replied, the caller finds null
			return OK;
		});
	}

	public static int save(Object self, String to) {
		return run(self, -1, (cb, d) -> {
			d.save(to == null ? null : new File(to));
			return OK;
		});
	}

	public static int close(Object self, int x) {
		return docs.remove(new Callback(self).rid()) == null ? NO_DOC : OK;
	}

	/* ---------------- calls into NativeRender ---------------- */

	/** NativeRender's callbacks on one render object, called as the native side calls them. */
	private static class Callback {
		private static final Map<String, Method> methods = new ConcurrentHashMap<>();
		private final Object self;

		Callback(Object self) {
			this.self = self;
		}

		static Object invoke(Object self, String name, Object... args) {
			try {
				Method m = methods.get(name);
				if (m == null) {
					for (Method c : owner.getDeclaredMethods()) {
						if (c.getName().equals(name)) {
							c.setAccessible(true);
							methods.put(name, m = c);
						}
					}
				}
				return m.invoke(self, args);
			} catch (Exception e) {
				throw new IllegalStateException(name, e);
			}
		}

		Object call(String name, Object... args) {
			return invoke(self, name, args);
		}

		int rid() {
			return (Integer) call("Rid");
		}

		Object get(Object o, String prop) {
			return o == null ? null : call("GetValue", o, prop);
		}
	}

	private static void log(int level, String msg) {
		if (owner != null) {
			Callback.invoke(null, "Log", level, msg);
		}
	}

	private interface Job {
		int run(Callback cb, OfdPackage d) throws Exception;
	}

	/** Runs a job on the caller's open document; page, unless -1, must be one of its pages. */
	private static int run(Object self, int page, Job job) {
		Callback cb = new Callback(self);
		try {
			OfdPackage d = docs.get(cb.rid());
			if (d == null) {
				return NO_DOC;
			}
			if (page != -1 && (page < 0 || page >= d.count())) {
				return NO_PAGE;
			}
			return job.run(cb, d);
		} catch (Exception e) {
			log(LOG_ERROR, e.toString());
			return ERROR;
		}
	}

	private static Object rect(Callback cb, float... b) {
		Object r = cb.call("NewModel", "OFDRect");
		String[] names = {"x", "y", "width", "height"};
		for (int i = 0; i < 4; i++) {
			cb.call("SetValue", r, names[i], i < b.length ? b[i] : 0f);
		}
		return r;
	}

	private static float[] rect(Callback cb, Object r) {
		float[] b = new float[4];
		String[] names = {"x", "y", "width", "height"};
		for (int i = 0; r != null && i < 4; i++) {
			b[i] = ((Number) cb.get(r, names[i])).floatValue();
		}
		return b;
	}

	private static String box(float[] b) {
		StringBuilder s = new StringBuilder();
		for (float f : b) {
			s.append(s.length() == 0 ? "" : " ").append(f);
		}
		return s.toString();
	}

	/* ---------------- document information ---------------- */

	private static Object meta(Callback cb, OfdPackage d) {
		Object map = cb.call("NewMap");
		for (Element e : children(child(d.body(), "DocInfo"), null)) {
			Object v;
			if (local(e).equals("Keywords")) {
				v = cb.call("NewList");
				for (Element k : children(e, "Keyword")) {
					cb.call("AddToList", v, text(k));
				}
			} else if (local(e).equals("CustomDatas")) {
				v = cb.call("NewMap");
				for (Element c : children(e, "CustomData")) {
					cb.call("PutToMap", v, c.getAttribute("Name"), text(c));
				}
			} else {
				v = text(e);
			}
			cb.call("PutToMap", map, local(e), v);
		}
		return map;
	}

	private static Object pageInfo(Callback cb, OfdPackage d, int page) throws Exception {
		float[] b = d.box(page);
		Object map = cb.call("NewMap");
		cb.call("PutToMap", map, "width", b[2]);
		cb.call("PutToMap", map, "height", b[3]);
		return map;
	}

	/** Outline elements under e, each added to into (a list or the parent outline) with its children. */
	private static Object outlines(Callback cb, OfdPackage d, Element e, Object into) {
		for (Element o : children(e, "OutlineElem")) {
			Object m = cb.call("NewModel", "OFDOutline");
			cb.call("SetValue", m, "title", o.getAttribute("Title"));
			cb.call("SetValue", m, "action", action(cb, d, child(o, "Actions")));
			cb.call("Add", into, m);
			outlines(cb, d, o, m);
		}
		return into;
	}

	private static Object action(Callback cb, OfdPackage d, Element actions) {
		Element a = child(actions, "Action");
		if (a == null) {
			return null;
		}
		int type = 0;
		String target = null;
		Element go = child(a, "Goto");
		if (go != null) {
			Element dest = child(go, "Dest"), mark = child(go, "Bookmark");
			if (dest == null && mark != null) {
				// a goto to a bookmark takes the bookmark's destination
				for (Element b : children(child(d.doc.getDocumentElement(), "Bookmarks"), "Bookmark")) {
					if (b.getAttribute("Name").equals(mark.getAttribute("Name"))) {
						dest = child(b, "Dest");
					}
				}
			}
			type = 1;
			target = String.valueOf(dest == null ? -1 : d.pageIndex(dest.getAttribute("PageID")));
		} else if (child(a, "URI") != null) {
			type = 2;
			target = child(a, "URI").getAttribute("URI");
		} else if (child(a, "Sound") != null) {
			type = 3;
			target = child(a, "Sound").getAttribute("ResourceID");
		} else if (child(a, "Movie") != null) {
			type = 4;
			target = child(a, "Movie").getAttribute("ResourceID");
		} else if (child(a, "GotoA") != null) {
			type = 5;
			target = child(a, "GotoA").getAttribute("AttachID");
		}
		Object m = cb.call("NewModel", "OFDAction");
		cb.call("SetValue", m, "type", type);
		cb.call("SetValue", m, "event", "DO".equals(a.getAttribute("Event")) ? 1
				: "PO".equals(a.getAttribute("Event")) ? 2 : 3);
		cb.call("SetValue", m, "target", target);
		return m;
	}

	private static Object bookmarks(Callback cb, OfdPackage d) {
		Object list = cb.call("NewList");
		for (Element b : children(child(d.doc.getDocumentElement(), "Bookmarks"), "Bookmark")) {
			Object m = cb.call("NewModel", "OFDBookmark");
			Element dest = child(b, "Dest");
			cb.call("SetValue", m, "name", b.getAttribute("Name"));
			if (dest != null) {
				float l = num(dest, "Left", 0), t = num(dest, "Top", 0);
				cb.call("SetValue", m, "page", d.pageIndex(dest.getAttribute("PageID")));
				cb.call("SetValue", m, "rect", rect(cb, l, t, Math.max(0, num(dest, "Right", l) - l),
						Math.max(0, num(dest, "Bottom", t) - t)));
			}
			cb.call("AddToList", list, m);
		}
		return list;
	}

	/** Each custom tag file becomes a tree of semantics named by its elements; ObjectRef gives refers. */
	private static Object semantics(Callback cb, OfdPackage d) throws Exception {
		Object list = cb.call("NewList");
		String tags = d.docPart("CustomTags");
		Document t = d.xml(tags);
		for (Element tag : children(t == null ? null : t.getDocumentElement(), "CustomTag")) {
			Document x = d.xml(path(tags, text(child(tag, "FileLoc"))));
			if (x != null) {
				cb.call("AddToList", list, semantic(cb, d, x.getDocumentElement()));
			}
		}
		return list;
	}

	private static Object semantic(Callback cb, OfdPackage d, Element e) {
		Object m = cb.call("NewModel", "OFDSemantic");
		cb.call("SetValue", m, "name", local(e));
		Object refers = null;
		for (Element c : children(e, null)) {
			if (local(c).equals("ObjectRef")) {
				Object r = cb.call("NewModel", "OFDRefer");
				cb.call("SetValue", r, "page", d.pageIndex(c.getAttribute("PageRef")));
				cb.call("SetValue", r, "id", text(c));
				if (refers == null) {
					refers = cb.call("NewList");
				}
				cb.call("AddToList", refers, r);
			} else {
				cb.call("AddChild", m, semantic(cb, d, c));
			}
		}
		cb.call("SetValue", m, "refers", refers);
		return m;
	}

	private static Object signatures(Callback cb, OfdPackage d) throws Exception {
		Object list = cb.call("NewList");
		String loc = path("", text(child(d.body(), "Signatures")));
		Document x = d.xml(loc);
		for (Element s : children(x == null ? null : x.getDocumentElement(), "Signature")) {
			String base = path(loc, s.getAttribute("BaseLoc"));
			Element sign = d.xml(base).getDocumentElement();
			Element info = child(sign, "SignedInfo");
			Element provider = child(info, "Provider");
			StringBuilder json = new StringBuilder("{");
			json(json, "sealid", s.getAttribute("ID"));
			json(json, "version", provider.getAttribute("Version"));
			json(json, "venderid", provider.getAttribute("Company"));
			json(json, "signeddate", text(child(info, "SignatureDateTime")));
			json(json, "signmethod", text(child(info, "SignatureMethod")));
			json.setCharAt(json.length() - 1, '}');
			Object stamp = cb.call("NewMap");
			for (Element a : children(info, "StampAnnot")) {
				cb.call("PutToMap", stamp, d.pageIndex(a.getAttribute("PageRef")), rect(cb, floats(a.getAttribute("Boundary"))));
			}
			Object m = cb.call("NewModel", "OFDSignature");
			cb.call("SetValue", m, "information", json.toString());
			cb.call("SetValue", m, "result", checked(d, base, child(info, "References")));
			cb.call("SetValue", m, "stamp", stamp);
			cb.call("AddToList", list, m);
		}
		return list;
	}

	private static void json(StringBuilder json, String key, String value) {
		if (value != null && !value.isEmpty()) {
			json.append('"').append(key).append("\":\"")
				.append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append("\",");
		}
	}

	/** True when every reference's digest matches its CheckValue. */
	private static boolean checked(OfdPackage d, String base, Element refs) throws Exception {
		List<Element> list = children(refs, "Reference");
		String method = refs.getAttribute("CheckMethod");
		for (Element r : list) {
			byte[] data = d.entries.get(path(base, r.getAttribute("FileRef")));
			MessageDigest md;
			try {
				md = MessageDigest.getInstance(method.isEmpty() ? "MD5" : method, BC);
			} catch (Exception e) {
				return false;
			}
			if (data == null || !Base64.getEncoder().encodeToString(md.digest(data)).equals(text(child(r, "CheckValue")))) {
				return false;
			}
		}
		return !list.isEmpty();
	}

	private static Object attachments(Callback cb, OfdPackage d) throws Exception {
		Object list = cb.call("NewList");
		String loc = d.docPart("Attachments");
		Document x = d.xml(loc);
		for (Element a : children(x == null ? null : x.getDocumentElement(), "Attachment")) {
			String file = path(loc, text(child(a, "FileLoc")));
			String date = a.getAttribute("CreationDate");
			Object m = cb.call("NewModel", "OFDAttachment");
			cb.call("SetValue", m, "name", a.getAttribute("Name"));
			cb.call("SetValue", m, "format", a.getAttribute("Format"));
			if (date.length() >= 10) {
				// the renderer hands dates over as year.month.day
				cb.call("SetValue", m, "creation", date.substring(0, 10).replace('-', '.'));
			}
			cb.call("SetValue", m, "size", d.entries.containsKey(file) ? d.entries.get(file).length : 0);
			cb.call("SetValue", m, "loc", file);
			cb.call("AddToList", list, m);
		}
		return list;
	}

	/* ---------------- annotations and bookmarks ---------------- */

	/** The Page element of Annotations.xml for a page id, added (with its parts) when asked. */
	private static Element annotsPage(OfdPackage d, String pageId, boolean create) throws Exception {
		String loc = d.docPart("Annotations");
		Document x = d.xml(loc);
		if (x == null) {
			if (!create) {
				return null;
			}
			d.section("Annotations").setTextContent("Annots/Annotations.xml");
			x = d.create(loc = d.docPart("Annotations"), "Annotations");
		}
		for (Element p : children(x.getDocumentElement(), "Page")) {
			if (p.getAttribute("PageID").equals(pageId)) {
				return p;
			}
		}
		if (!create) {
			return null;
		}
		String file = "Page_" + pageId + "/Annotation.xml";
		for (int k = 1; d.entries.containsKey(path(loc, file)); k++) {
			file = "Page_" + pageId + "_" + k + "/Annotation.xml";
		}
		Element p = add(x.getDocumentElement(), "Page");
		p.setAttribute("PageID", pageId);
		add(p, "FileLoc").setTextContent(file);
		d.create(path(loc, file), "PageAnnot");
		return p;
	}

	private static List<Element> annots(OfdPackage d, Element page) throws Exception {
		if (page == null) {
			return new ArrayList<>();
		}
		Document x = d.xml(path(d.docPart("Annotations"), text(child(page, "FileLoc"))));
		return children(x == null ? null : x.getDocumentElement(), "Annot");
	}

	private static Object annotations(Callback cb, OfdPackage d, int page) throws Exception {
		Object list = cb.call("NewList");
		for (Element a : annots(d, annotsPage(d, d.pageId(page), false))) {
			Object m = cb.call("NewModel", "OFDAnnotation");
			cb.call("SetValue", m, "id", a.getAttribute("ID"));
			cb.call("SetValue", m, "type", a.getAttribute("Type"));
			cb.call("SetValue", m, "remark", text(child(a, "Remark")));
			cb.call("SetValue", m, "boundary", rect(cb, floats(child(a, "Appearance").getAttribute("Boundary"))));
			cb.call("AddToList", list, m);
		}
		return list;
	}

	private static int annotation(Callback cb, OfdPackage d, int page, int action, Object model) throws Exception {
		Element p = annotsPage(d, d.pageId(page), action == ADD);
		Element a = null;
		for (Element e : annots(d, p)) {
			if (e.getAttribute("ID").equals(cb.get(model, "id"))) {
				a = e;
			}
		}
		if (action == ADD) {
			Document x = d.xml(path(d.docPart("Annotations"), text(child(p, "FileLoc"))));
			a = add(x.getDocumentElement(), "Annot");
			String id = d.nextId();
			a.setAttribute("ID", id);
			a.setAttribute("Creator", "");
			add(a, "Remark");
			add(a, "Appearance");
			cb.call("SetValue", model, "id", id);
		} else if (a == null) {
			return ERROR;
		} else if (action == DELETE) {
			a.getParentNode().removeChild(a);
			return OK;
		} else if (action != MODIFY) {
			return ERROR;
		}
		Object type = cb.get(model, "type");
		if (type != null) {
			a.setAttribute("Type", type.toString());
		}
		a.setAttribute("LastModDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		Object remark = cb.get(model, "remark");
		child(a, "Remark").setTextContent(remark == null ? "" : remark.toString());
		child(a, "Appearance").setAttribute("Boundary", box(rect(cb, cb.get(model, "boundary"))));
		return OK;
	}

	private static int bookmark(Callback cb, OfdPackage d, int action, Object model) {
		int page = (Integer) cb.get(model, "page");
		if (action != DELETE && (page < 0 || page >= d.count())) {
			return NO_PAGE;
		}
		Element marks = (action == DELETE) ? child(d.doc.getDocumentElement(), "Bookmarks") : d.section("Bookmarks");
		Element b = null;
		for (Element e : children(marks, "Bookmark")) {
			if (e.getAttribute("Name").equals(cb.get(model, "name"))) {
				b = e;
			}
		}
		if (action == ADD) {
			b = add(marks, "Bookmark");
			b.setAttribute("Name", (String) cb.get(model, "name"));
		} else if (b == null) {
			return ERROR;
		} else if (action == DELETE) {
			marks.removeChild(b);
			return OK;
		} else if (action != MODIFY) {
			return ERROR;
		}
		float[] r = rect(cb, cb.get(model, "rect"));
		Element dest = child(b, "Dest");
		if (dest == null) {
			dest = add(b, "Dest");
		}
		dest.setAttribute("Type", "XYZ");
		dest.setAttribute("PageID", d.pageId(page));
		dest.setAttribute("Left", String.valueOf(r[0]));
		dest.setAttribute("Top", String.valueOf(r[1]));
		return OK;
	}

	/* ---------------- page content ---------------- */

	private static int unitType(Element e) {
		for (int i = 0; i < UNITS.length; i++) {
			if (UNITS[i][0].equals(local(e))) {
				return i + 1;
			}
		}
		return 0;
	}

	private static Object unit(Callback cb, OfdPackage d, int page, Element e) throws Exception {
		Object u = cb.call("NewGraphUnit", UNITS[unitType(e) - 1][1]);
		if (u == null) {
			return null;
		}
		cb.call("SetValue", u, "pageIndex", page);
		cb.call("SetValue", u, "boundary", rect(cb, floats(e.getAttribute("Boundary"))));
		cb.call("SetValue", u, "action", action(cb, d, child(e, "Actions")));
		if (local(e).equals("TextObject")) {
			Text t = new Text(e, d.fonts());
			Object font = cb.call("NewModel", "OFDFont");
			cb.call("SetValue", font, "name", t.font);
			cb.call("SetValue", font, "family", t.family);
			cb.call("SetValue", font, "size", t.size);
			cb.call("SetValue", font, "weight", t.weight);
			cb.call("SetValue", font, "italic", t.italic ? 1 : 0);
			cb.call("SetValue", u, "font", font);
			cb.call("SetValue", u, "fill", t.fill);
			cb.call("SetValue", u, "stroke", t.stroke);
			Object codes = cb.call("NewList");
			for (Glyph g : t.glyphs) {
				Object c = cb.call("NewGraphUnit", "TextCode");
				cb.call("SetValue", c, "value", g.v);
				cb.call("SetValue", c, "x", g.x);
				cb.call("SetValue", c, "y", g.y);
				cb.call("AddToList", codes, c);
			}
			cb.call("SetValue", u, "code", codes);
		} else if (local(e).equals("PathObject")) {
			// the winding rule digit first, as NativeRender reads a path: 0 even-odd, 1 non-zero
			cb.call("SetValue", u, "path", ("Even-Odd".equals(e.getAttribute("Rule")) ? "0" : "1")
					+ text(child(e, "AbbreviatedData")));
		} else if (local(e).equals("PageBlock")) {
			Object list = cb.call("NewList");
			for (Element c : children(e, null)) {
				Object k = unitType(c) > 0 ? unit(cb, d, page, c) : null;
				if (k != null) {
					cb.call("AddToList", list, k);
				}
			}
			cb.call("SetValue", u, "children", list);
		}
		return u;
	}

	/** One character of a text object at its page position (mm, y on the baseline). */
	private static class Glyph {
		String v;
		float x, y, w, size;
	}

	/** A text object read from the page content. */
	private static class Text {
		String font, family;
		float size;
		int weight;
		boolean italic;
		int fill;
		Integer stroke;
		List<Glyph> glyphs = new ArrayList<>();

		Text(Element e, Map<String, Element> fonts) {
			Element f = fonts.get(e.getAttribute("Font"));
			font = (f == null) ? null : f.getAttribute("FontName");
			family = (f == null) ? null : f.getAttribute("FamilyName");
			size = num(e, "Size", 3.5f);
			weight = (int) num(e, "Weight", 400);
			italic = "true".equals(e.getAttribute("Italic"));
			fill = color(child(e, "FillColor"), 0xFF000000);
			stroke = child(e, "StrokeColor") == null ? null : color(child(e, "StrokeColor"), 0);
			float[] b = floats(e.getAttribute("Boundary"));
			for (Element c : children(e, "TextCode")) {
				float x = b[0] + num(c, "X", 0), y = b[1] + num(c, "Y", 0);
				float[] dx = deltas(c.getAttribute("DeltaX")), dy = deltas(c.getAttribute("DeltaY"));
				String s = c.getTextContent();
				for (int i = 0, k = 0; i < s.length(); k++) {
					Glyph g = new Glyph();
					g.v = new String(Character.toChars(s.codePointAt(i)));
					i += g.v.length();
					// without DeltaX a glyph is taken as one em wide, half for ASCII
					g.w = k < dx.length ? dx[k] : (g.v.charAt(0) < 0x80 ? size / 2 : size);
					g.x = x;
					g.y = y;
					g.size = size;
					glyphs.add(g);
					x += g.w;
					y += k < dy.length ? dy[k] : 0;
				}
			}
		}
	}

	/** DeltaX / DeltaY values, "g n v" standing for n times v. */
	private static float[] deltas(String s) {
		List<Float> l = new ArrayList<>();
		String[] v = s.trim().isEmpty() ? new String[0] : s.trim().split("\\s+");
		for (int i = 0; i < v.length; i++) {
			if (v[i].equals("g")) {
				int n = Integer.parseInt(v[++i]);
				float f = Float.parseFloat(v[++i]);
				for (int k = 0; k < n; k++) {
					l.add(f);
				}
			} else {
				l.add(Float.parseFloat(v[i]));
			}
		}
		float[] f = new float[l.size()];
		for (int i = 0; i < f.length; i++) {
			f[i] = l.get(i);
		}
		return f;
	}

	/** ARGB of a colour element: Value "r g b" and Alpha 0-255. */
	private static int color(Element c, int def) {
		if (c == null) {
			return def;
		}
		float[] v = floats(c.getAttribute("Value"));
		int a = (int) num(c, "Alpha", 255);
		return v.length < 3 ? def : (a << 24) | ((int) v[0] << 16) | ((int) v[1] << 8) | (int) v[2];
	}

	private static List<Text> texts(OfdPackage d, int page) throws Exception {
		List<Text> list = new ArrayList<>();
		Map<String, Element> fonts = d.fonts();
		NodeList all = d.content(page).getElementsByTagNameNS("*", "TextObject");
		for (int i = 0; i < all.getLength(); i++) {
			list.add(new Text((Element) all.item(i), fonts));
		}
		return list;
	}

	/** A text line model over some glyphs of one text object. */
	private static Object line(Callback cb, int page, List<Glyph> gs) {
		float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
		StringBuilder s = new StringBuilder();
		for (Glyph g : gs) {
			x0 = Math.min(x0, g.x);
			y0 = Math.min(y0, g.y - g.size);
			x1 = Math.max(x1, g.x + g.w);
			y1 = Math.max(y1, g.y);
			s.append(g.v);
		}
		Object m = cb.call("NewModel", "OFDTextLine");
		cb.call("SetValue", m, "page", page);
		cb.call("SetValue", m, "text", s.toString());
		cb.call("SetValue", m, "rect", rect(cb, x0, y0, x1 - x0, y1 - y0));
		return m;
	}

	/**
	 * Finds text on a page, the page's text objects read as one text; a match running over
	 * several objects gives one line per object, each but the last with hasNext.
	 */
	private static void search(Callback cb, OfdPackage d, int page, String text, int flag, Object list)
			throws Exception {
		List<Text> texts = texts(d, page);
		List<Glyph> all = new ArrayList<>();
		List<Text> owners = new ArrayList<>();
		StringBuilder hay = new StringBuilder();
		for (Text t : texts) {
			for (Glyph g : t.glyphs) {
				all.add(g);
				owners.add(t);
				hay.append(fold(g.v, flag));
			}
		}
		String h = hay.toString(), needle = fold(text, flag);
		// glyph index of each char of h
		int[] at = new int[h.length()];
		for (int i = 0, k = 0; k < all.size(); k++) {
			for (int n = fold(all.get(k).v, flag).length(); n > 0; n--) {
				at[i++] = k;
			}
		}
		int i = needle.isEmpty() ? -1 : h.indexOf(needle);
		while (i >= 0) {
			int end = i + needle.length();
			// the edge of a text object is a word boundary
			if ((flag & WHOLE_WORD) != 0 && ((i > 0 && owners.get(at[i - 1]) == owners.get(at[i]) && word(h.charAt(i - 1)))
					|| (end < h.length() && owners.get(at[end]) == owners.get(at[end - 1]) && word(h.charAt(end))))) {
				i = h.indexOf(needle, i + 1);
				continue;
			}
			Object prev = null;
			int from = at[i];
			for (int k = at[i]; k <= at[end - 1]; k++) {
				if (k == at[end - 1] || owners.get(k + 1) != owners.get(k)) {
					if (prev != null) {
						cb.call("SetValue", prev, "hasNext", 1);
					}
					prev = line(cb, page, all.subList(from, k + 1));
					cb.call("AddToList", list, prev);
					from = k + 1;
				}
			}
			i = h.indexOf(needle, end);
		}
	}

	private static boolean word(char c) {
		return Character.isLetterOrDigit(c);
	}

	/** Text as compared: case folded unless case sensitive, full width as half unless SBC sensitive. */
	private static String fold(String s, int flag) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if ((flag & SBC_SENSITIVE) == 0) {
				if (c >= 0xFF01 && c <= 0xFF5E) {
					c -= 0xFEE0;
				} else if (c == 0x3000) {
					c = ' ';
				}
			}
			b.append(c);
		}
		return (flag & CASE_SENSITIVE) == 0 ? b.toString().toLowerCase(Locale.ROOT) : b.toString();
	}

	/** The area x, y, w, h (mm) of a page at dpi: background colour and the page's text. */
	private static BufferedImage draw(OfdPackage d, int page, float x, float y, float w, float h, float dpi)
			throws Exception {
		// Only the background colour and the glyphs of text objects are drawn, each text object in
		// a single fill colour. Path, image, video, composite and SVG objects are not painted,
		// whereas a full OFD renderer draws them. The image has no alpha channel, so renderPage
		// always sends an alpha byte of 0xFF.
		float k = dpi / 25.4f;
		BufferedImage img = new BufferedImage(Math.max(1, Math.round(w * k)), Math.max(1, Math.round(h * k)),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(d.background, false));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.scale(k, k);
		g.translate(-x, -y);
		for (Text t : texts(d, page)) {
			int style = (t.weight >= 700 ? Font.BOLD : 0) | (t.italic ? Font.ITALIC : 0);
			g.setFont(new Font(t.font == null ? Font.SERIF : t.font, style, 1).deriveFont(t.size));
			g.setColor(new Color(t.fill, true));
			for (Glyph gl : t.glyphs) {
				g.drawString(gl.v, gl.x, gl.y);
			}
		}
		g.dispose();
		return img;
	}
}
