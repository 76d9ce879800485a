/*
 * Opens a fresh copy of a generated three-page OFD file for each test and checks OFDocument end to
 * end. The checks cover document info, page sizes and bounds, text selection and search, graphic
 * units, and rendering to pixels and to image files. They also cover the operators for bookmarks,
 * outlines, semantic tags, signatures, attachments and annotations. Edits are checked by saving,
 * reopening and reading back. Further tests fix the behaviour after a page or the document is
 * closed or deleted, and after the native renderer is disposed.
 */
package com.dorvador.ofd.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvador.ofd.render.OFDocument.OFDPage;
import com.dorvador.ofd.render.awt.Color;
import com.dorvador.ofd.render.impl.NativeRender;
import com.dorvador.ofd.render.impl.NativeRenderT;
import com.dorvador.ofd.render.model.OFDAnnotation;
import com.dorvador.ofd.render.model.OFDAttachment;
import com.dorvador.ofd.render.model.OFDBookmark;
import com.dorvador.ofd.render.model.OFDGraphUnit;
import com.dorvador.ofd.render.model.OFDOutline;
import com.dorvador.ofd.render.model.OFDRect;
import com.dorvador.ofd.render.model.OFDSemantic;
import com.dorvador.ofd.render.model.OFDSignature;
import com.dorvador.ofd.render.model.OFDTextLine;
import com.dorvador.ofd.render.model.gu.OFDPath;
import com.dorvador.ofd.render.model.gu.OFDText;
import com.dorvador.ofd.render.model.gu.TextCode;
import com.dorvador.ofd.render.util.Operator;
import com.dorvador.ofd.render.util.PathUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OFDocumentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file;
	private OFDocument doc;

	@Before
	public void open() throws Exception {
		file = TestOfd.write(tmp.newFile("t.ofd"));
		doc = OFDocument.open(file);
	}

	@After
	public void close() throws IOException {
		doc.close();
	}

	/**
	 * Writes each line as page:text, adds + when isHasNext is set, and joins the lines with
	 * spaces; an empty list gives an empty string.
	 */
	private static String texts(List<OFDTextLine> lines) {
		StringBuilder s = new StringBuilder();
		for (OFDTextLine l : lines) {
			s.append(l.getPage()).append(':').append(l.getText()).append(l.isHasNext() ? "+" : "").append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void openRefusesUnreadablePathsAndNonOfdFiles() throws Exception {
		// A missing file and a directory both fail with IOException; a file that is not a zip
		// fails later, with CODE_DOCUMENT_NULL.
		for (File f : new File[] {new File(tmp.getRoot(), "missing.ofd"), tmp.getRoot()}) {
			try {
				OFDocument.open(f);
				fail();
			} catch (IOException expected) {
			}
		}
		File junk = tmp.newFile("junk.ofd");
		Files.write(junk.toPath(), "not a zip".getBytes());
		try {
			OFDocument.open(junk);
			fail();
		} catch (RenderException e) {
			assertEquals(RenderException.CODE_DOCUMENT_NULL, e.getCode());
		}
	}

	@Test
	public void infoPagesAndBounds() {
		Map<String, Object> info = doc.info();
		assertEquals("Test", info.get(OFDocument.INFO_TITLE));
		assertEquals(Arrays.asList("a", "b"), info.get(OFDocument.INFO_KEYWORDS));
		assertEquals("v", ((Map<?, ?>) info.get(OFDocument.INFO_CUSTOM_DATAS)).get("k"));
		assertEquals(3, doc.getPageCount());
		// Page indices run from 0 to getPageCount() - 1, so -1 and 3 are both out of range.
		for (int bad : new int[] {-1, 3}) {
			try {
				doc.getPageAt(bad);
				fail();
			} catch (IndexOutOfBoundsException expected) {
			}
		}
		assertArrayEquals(new float[] {210, 297}, doc.getCoverPage().size(), 0);
		// the second page has its own area
		assertArrayEquals(new float[] {148, 210}, doc.getPageAt(1).size(), 0);
	}

	@Test
	public void selectFindAndListOnAPage() {
		OFDPage page = doc.getPageAt(0);
		// A band 30 mm high holds only the first line; at 40 mm the second line is included, and
		// the first is marked with + as continued.
		assertEquals("0:Hello", texts(page.select(0, 0, 210, 30)));
		assertEquals("0:Hello+ 0:World \uFF21\uFF22\uFF23", texts(page.select(0, 0, 210, 40)));
		// glyphs are 4 mm apart from x = 20: the area holds the first two
		List<OFDTextLine> he = page.select(20, 20, 8, 10);
		assertEquals("0:He", texts(he));
		assertEquals(20, he.get(0).getRect().getX(), 0.01);

		// find looks up a unit id on a single page only, and page 1 has no unit 11.
		assertEquals("World \uFF21\uFF22\uFF23", ((OFDText) page.find("11")).getText());
		assertNull(doc.getPageAt(1).find("11"));

		// The first of the two units listed for 3 is a text whose second glyph, e, sits at x = 24,
		// which is 4 mm right of the text's boundary at x = 20.
		List<?> units = page.list(3);
		assertEquals(2, units.size());
		OFDText text = (OFDText) units.get(0);
		assertEquals("Serif", text.getFont().getName());
		assertEquals(5, text.getFont().getSize(), 0);
		assertEquals(0xFFFF0000, text.getFill().getRGB());
		assertEquals(20, text.getBoundary().getX(), 0);
		TextCode e = text.getCode().get(1);
		assertEquals("e", e.getValue());
		assertEquals(24, e.getX(), 0.01);
		assertEquals(25, e.getY(), 0.01);
	}

	@Test
	public void pathAndImageUnits() {
		OFDPage page = doc.getPageAt(2);
		assertEquals(4, page.list(0).size());
		List<OFDGraphUnit> paths = page.list(OFDGraphUnit.TYPE_PATH);
		assertEquals(2, paths.size());
		// The expected strings fix both the order of segments and every coordinate, so any change
		// in how paths are read shows up here.
		assertEquals("1M 0 0 L 20 0 L 20 10 C", PathUtil.toString(((OFDPath) paths.get(0)).getPath()));
		assertEquals("0M 0 0 B 5 0 10 5 10 10", PathUtil.toString(((OFDPath) paths.get(1)).getPath()));
		List<OFDGraphUnit> images = page.list(OFDGraphUnit.TYPE_IMAGE);
		assertEquals(OFDGraphUnit.TYPE_IMAGE, images.get(0).getType());
		assertEquals(40, images.get(0).getBoundary().getHeight(), 0);
	}

	/**
	 * Compares RGB only, with the alpha byte masked off, so a pixel matches whatever its alpha.
	 */
	private static int count(BufferedImage img, int rgb) {
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				n += ((img.getRGB(x, y) & 0xFFFFFF) == rgb) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void renderToBytesAndImageWithBackground() throws Exception {
		OFDPage page = doc.getPageAt(0);
		// With no dpi given, the 210 × 297 mm page comes out as 794 × 1123 px, which fits 96 dpi:
		// 210 / 25.4 × 96 ≈ 793.7 and 297 / 25.4 × 96 ≈ 1122.5, rounded.
		BufferedImage img = page.renderDataToImage(page.render(0, 0, 210, 297));
		assertEquals(794, img.getWidth());
		assertEquals(1123, img.getHeight());
		assertEquals(0xFFFFFF, img.getRGB(0, 0) & 0xFFFFFF);
		assertTrue(count(img, 0xFF0000) > 20);

		// The background set on the document is opaque blue and shows in the corner pixel of later
		// renders of its pages.
		doc.setBackground(new Color(0xFF0000FF, true));
		// a 50 x 20 mm area at 254 dpi: 500 x 200 px
		img = page.renderDataToImage(page.render(10, 10, 50, 20, 254));
		assertEquals(500, img.getWidth());
		assertEquals(200, img.getHeight());
		assertEquals(0x0000FF, img.getRGB(0, 0) & 0xFFFFFF);
	}

	@Test
	public void renderToPngJpgAndOtherTypesAsPng() throws Exception {
		OFDPage page = doc.getPageAt(1);
		for (String type : new String[] {"png", "JPEG", "bmp"}) {
			File out = new File(tmp.getRoot(), "img/p." + type);
			// 148 mm at the same default gives 559 px (148 / 25.4 × 96 ≈ 559.4); bmp is expected
			// to be written as PNG, so only JPEG starts with 0xFF.
			assertTrue(page.renderTo(out, type, 0, 0, 148, 210));
			assertEquals(559, ImageIO.read(out).getWidth());
			byte[] head = Arrays.copyOf(Files.readAllBytes(out.toPath()), 4);
			// jpg starts FF D8, png 89 'P' 'N' 'G'
			assertEquals(type, type.equals("JPEG") ? 0xFF : 0x89, head[0] & 0xFF);
		}
		// After close, renderTo throws IllegalStateException before it creates the output's parent
		// folder.
		page.close();
		File none = new File(tmp.getRoot(), "closed/p.png");
		try {
			page.renderTo(none, "png", 0, 0, 148, 210);
			fail();
		} catch (IllegalStateException expected) {
		}
		assertFalse(none.getParentFile().exists());
	}

	@Test
	public void searchFlags() {
		// The arguments are the text, the first and last page (both included), and three flags;
		// with all flags false the search ignores case and finds four hits on pages 0 to 2.
		assertEquals("0:Hello 1:hello 1:Hello 2:HELLO", texts(doc.search("hello", 0, 2, false, false, false)));
		// The first flag makes case count, which leaves only the two exact Hello matches.
		assertEquals("0:Hello 1:Hello", texts(doc.search("Hello", 0, 2, true, false, false)));
		// the edge of a text object bounds a word: "Hello" before "World" is one, "Helloworld" is not
		assertEquals("0:Hello 1:hello 2:HELLO", texts(doc.search("hello", 0, 2, false, true, false)));
		// The escaped letters on page 0 match a plain abc search unless the third flag is set.
		assertEquals("0:\uFF21\uFF22\uFF23", texts(doc.search("abc", 0, 2, false, false, false)));
		assertEquals("", texts(doc.search("abc", 0, 2, false, false, true)));
		assertEquals("1:hello 1:Hello", texts(doc.search("hello", 1, 1, false, false, false)));
	}

	@Test
	public void documentListsThroughOperators() throws Exception {
		OFDBookmark mark = doc.operator(OFDBookmark.class).list().get(0);
		assertEquals("mark", mark.getName());
		assertEquals(1, mark.getPage());
		assertEquals(20, mark.getRect().getY(), 0);

		List<OFDOutline> outlines = doc.operator(OFDOutline.class).list();
		assertEquals(2, outlines.size());
		assertEquals(0, outlines.get(0).getPageIndex());
		OFDOutline child = outlines.get(0).getChildren().get(0);
		assertEquals("One.1", child.getTitle());
		assertEquals(2, child.getPageIndex());
		assertEquals(outlines.get(0), child.getParent());
		assertEquals(-1, outlines.get(1).getPageIndex());

		OFDSemantic tag = doc.operator(OFDSemantic.class).list().get(0);
		assertEquals("Invoice", tag.getName());
		assertEquals(2, tag.getChildren().size());
		assertEquals("10", tag.getChildren().get(0).getRefers().get(0).getId());

		OFDSignature sign = doc.operator(OFDSignature.class).list().get(0);
		assertEquals("7", sign.getId());
		assertEquals("2.0", sign.getVersion());
		assertEquals("20240301", sign.getSignDate());
		// getResult gives each signature's check; both signatures pass on the unchanged file.
		assertTrue(sign.getResult());
		assertEquals(5, sign.getStamp().get(2).getX(), 0);
		// the second one's digest is named by the SM3 OID
		assertTrue(doc.operator(OFDSignature.class).list().get(1).getResult());

		OFDAttachment att = doc.operator(OFDAttachment.class).list().get(0);
		assertEquals("note", att.getName());
		assertEquals(13, att.getSize());
		Calendar c = Calendar.getInstance();
		c.setTime(att.getCreation());
		assertEquals(2, c.get(Calendar.DAY_OF_MONTH));
		File out = new File(tmp.getRoot(), "x/note.txt");
		// export copies a packaged file, named by its location, to a path whose folder x does not
		// exist yet, and returns false for a location that is not in the package.
		assertTrue(doc.export(att.getLoc(), out));
		assertEquals("attached text", new String(Files.readAllBytes(out.toPath())));
		assertFalse(doc.export("Doc_0/none", out));

		OFDAnnotation annot = doc.getPageAt(1).operator(OFDAnnotation.class).list().get(0);
		assertEquals("Highlight", annot.getType());
		assertEquals("note", annot.getRemark());
		assertEquals(4, annot.getBoundary().getHeight(), 0);
		// Annotations belong to pages: page 1 has a Highlight and page 0 has none.
		assertTrue(doc.getPageAt(0).operator(OFDAnnotation.class).list().isEmpty());
	}

	@Test
	public void refusingOperatorsAndUnsupportedTypes() {
		// These four operators list items but answer every add, modify and delete with false. The
		// document has no annotation operator and a page has no bookmark operator, so both of
		// those lookups return null.
		for (Class<?> type : new Class<?>[] {OFDOutline.class, OFDSemantic.class, OFDSignature.class, OFDAttachment.class}) {
			@SuppressWarnings("unchecked")
			Operator<Object> op = (Operator<Object>) doc.operator(type);
			Object item = op.list().get(0);
			assertFalse(op.add(item));
			assertFalse(op.modify(item));
			assertFalse(op.delete(item));
		}
		assertNull(doc.operator(OFDAnnotation.class));
		assertNull(doc.getPageAt(0).operator(OFDBookmark.class));
	}

	@Test
	public void bookmarkAndAnnotationEditsKeptBySave() throws Exception {
		Operator<OFDBookmark> marks = doc.operator(OFDBookmark.class);
		OFDBookmark outside = new OFDBookmark("outside");
		outside.setPage(3);
		// Page 3 is past the last page index, 2, so add refuses the bookmark.
		assertFalse(marks.add(outside));
		OFDBookmark added = new OFDBookmark("new");
		added.setPage(2);
		added.setRect(new OFDRect(5, 6, 0, 0));
		assertTrue(marks.add(added));
		OFDBookmark mark = marks.list().get(0);
		mark.setPage(0);
		assertTrue(marks.modify(mark));
		// A bookmark that is not in the document cannot be deleted.
		assertFalse(marks.delete(new OFDBookmark("none")));

		Operator<OFDAnnotation> annots = doc.getPageAt(0).operator(OFDAnnotation.class);
		OFDAnnotation a = new OFDAnnotation("Stamp");
		a.setRemark("added");
		a.setBoundary(new OFDRect(1, 1, 10, 10));
		assertTrue(annots.add(a));
		Operator<OFDAnnotation> old = doc.getPageAt(1).operator(OFDAnnotation.class);
		assertTrue(old.delete(old.list().get(0)));
		doc.getPageAt(0).render(0, 0, 10, 10);
		// save writes back to the opened file, so reopening that file shows the edits.
		doc.save();
		doc.close();

		doc = OFDocument.open(file);
		// page 0, read to be rendered, keeps its bytes; page 1's edited annotations fail their signature
		List<OFDSignature> signs = doc.operator(OFDSignature.class).list();
		assertTrue(signs.get(0).getResult());
		assertFalse(signs.get(1).getResult());
		List<OFDBookmark> list = doc.operator(OFDBookmark.class).list();
		assertEquals(2, list.size());
		// The modified bookmark now points to page 0, and the added one comes last with its y of
		// 6.
		assertEquals(0, list.get(0).getPage());
		assertEquals("new", list.get(1).getName());
		assertEquals(6, list.get(1).getRect().getY(), 0);
		assertTrue(doc.operator(OFDBookmark.class).delete(list.get(1)));
		a = doc.getPageAt(0).operator(OFDAnnotation.class).list().get(0);
		assertEquals("added", a.getRemark());
		a.setRemark("changed");
		assertTrue(doc.getPageAt(0).operator(OFDAnnotation.class).modify(a));
		assertTrue(doc.getPageAt(1).operator(OFDAnnotation.class).list().isEmpty());
		File other = new File(tmp.getRoot(), "other.ofd");
		// saveAs writes the reopened document, with the later delete and the changed remark, to
		// another file.
		doc.saveAs(other);

		try (OFDocument copy = OFDocument.open(other)) {
			assertEquals(1, copy.operator(OFDBookmark.class).list().size());
			assertEquals("changed", copy.getPageAt(0).operator(OFDAnnotation.class).list().get(0).getRemark());
		}
		// a delete that finds nothing leaves a document without bookmarks as it was
		File bare = TestOfd.write(new File(tmp.getRoot(), "bare.ofd"), false);
		try (OFDocument d = OFDocument.open(bare)) {
			assertFalse(d.operator(OFDBookmark.class).delete(new OFDBookmark("none")));
			d.saveAs(other);
		}
		// Equal CRCs of Document.xml before and after show that the delete which found nothing
		// rewrote nothing in it.
		try (ZipFile before = new ZipFile(bare); ZipFile after = new ZipFile(other)) {
			assertEquals(before.getEntry("Doc_0/Document.xml").getCrc(), after.getEntry("Doc_0/Document.xml").getCrc());
		}
	}

	@Test
	public void deletedPageGoneAfterSaveAs() throws Exception {
		OFDPage page = doc.getPageAt(0);
		// A deleted page refuses to render, throwing IllegalStateException at once, before any
		// save.
		assertTrue(page.delete());
		try {
			page.render(0, 0, 10, 10);
			fail();
		} catch (IllegalStateException expected) {
		}
		File other = new File(tmp.getRoot(), "other.ofd");
		doc.saveAs(other);
		try (OFDocument copy = OFDocument.open(other)) {
			assertEquals(2, copy.getPageCount());
			// Pages shift down after the delete: the old page 1 is now page 0, and a
			// case-sensitive search there finds only its lowercase hello.
			assertEquals("0:hello", texts(copy.search("hello", 0, 0, true, false, false)));
		}
		// the opened file is left as it was
		try (OFDocument same = OFDocument.open(file)) {
			assertEquals(3, same.getPageCount());
		}
	}

	@Test
	public void closedDocumentAnswersNothing() throws Exception {
		doc.close();
		// A closed document answers with empty results and false rather than throwing, while
		// rendering one of its pages still throws, with CODE_DOCUMENT_NULL.
		assertTrue(doc.info().isEmpty());
		assertTrue(doc.search("hello", 0, 2, false, false, false).isEmpty());
		assertTrue(doc.operator(OFDBookmark.class).list().isEmpty());
		assertFalse(doc.operator(OFDBookmark.class).add(new OFDBookmark("x")));
		try {
			doc.getCoverPage().render(0, 0, 10, 10);
			fail();
		} catch (RenderException e) {
			assertEquals(RenderException.CODE_DOCUMENT_NULL, e.getCode());
		}
	}

	@Test
	public void disposeReleasesTheRenderer() throws Exception {
		// @After still closes doc after dispose, so close must not fail on a disposed renderer.
		NativeRender.dispose();
		// documents open at that time are gone from the renderer
		assertEquals(0, doc.getPageCount());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void alternateBindingLoadsWithoutItsOwnLibrary() throws Exception {
		// its second library is not on this machine: the class still loads and counts no pages
		assertEquals(0, new NativeRenderT().pageCount());
	}
}
