/*
 * Tests OFDOperator against a three-page A4 OFD package that is built from scratch in a temporary
 * folder before each test and closed after it. The ofd helper zips OFD.xml, Document.xml,
 * PublicRes.xml and one Content.xml per text, so page i holds texts[i]. The tests then check the
 * page count, pixel size and text of a page, rendering to every ImageType, extracting chosen pages
 * into a new file, index checks on each page method, and closing twice.
 */
package com.dorvador.ofd.custom.shzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OFDOperatorTest {

	/**
	 * Added right after each root element's name, so every part declares the ofd prefix its tags
	 * use.
	 */
	private static final String NS = " xmlns:ofd=\"http://www.ofdspec.org/2016\"";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private OFDOperator op;

	/** An A4 OFD whose page i holds the one text line texts[i]. */
	static File ofd(File file, String... texts) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			StringBuilder pages = new StringBuilder();
			for (int i = 0; i < texts.length; i++) {
				// Page i gets ID 10+i, its layer 20+i and its text object 30+i, so the ids stay
				// distinct and below MaxUnitID 99 for up to ten pages; an eleventh page's ID 20
				// would clash with the first layer.
				pages.append("<ofd:Page ID=\"").append(10 + i).append("\" BaseLoc=\"Pages/Page_").append(i)
						.append("/Content.xml\"/>");
				put(zip, "Doc_0/Pages/Page_" + i + "/Content.xml", "<ofd:Page" + NS + "><ofd:Content>"
						+ "<ofd:Layer ID=\"" + (20 + i) + "\"><ofd:TextObject ID=\"" + (30 + i) + "\" Boundary=\"20 30 100 10\""
						+ " Font=\"2\" Size=\"5\"><ofd:FillColor Value=\"0 0 0\"/><ofd:TextCode X=\"0\" Y=\"5\">"
						+ texts[i] + "</ofd:TextCode></ofd:TextObject></ofd:Layer></ofd:Content></ofd:Page>");
			}
			put(zip, "OFD.xml", "<ofd:OFD" + NS + " Version=\"1.0\" DocType=\"OFD\"><ofd:DocBody><ofd:DocInfo>"
					+ "<ofd:DocID>d1</ofd:DocID></ofd:DocInfo><ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot>"
					+ "</ofd:DocBody></ofd:OFD>");
			// The single PageArea of 0 0 210 297 gives every page the A4 size in millimetres, and
			// the Pages list keeps the order of the texts.
			put(zip, "Doc_0/Document.xml", "<ofd:Document" + NS + "><ofd:CommonData><ofd:MaxUnitID>99</ofd:MaxUnitID>"
					+ "<ofd:PageArea><ofd:PhysicalBox>0 0 210 297</ofd:PhysicalBox></ofd:PageArea>"
					+ "<ofd:PublicRes>PublicRes.xml</ofd:PublicRes></ofd:CommonData><ofd:Pages>" + pages
					+ "</ofd:Pages></ofd:Document>");
			put(zip, "Doc_0/PublicRes.xml", "<ofd:Res" + NS + " BaseLoc=\"Res\"><ofd:Fonts>"
					+ "<ofd:Font ID=\"2\" FontName=\"SimSun\" FamilyName=\"SimSun\"/></ofd:Fonts></ofd:Res>");
		}
		return file;
	}

	private static void put(ZipOutputStream zip, String name, String xml) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		// Each part starts with an XML declaration naming UTF-8, and its bytes are written in
		// UTF-8 to match.
		zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	@Before
	public void open() throws IOException {
		// A fresh operator and file for each test, so an extract or close in one test cannot
		// affect another.
		op = new OFDOperator(ofd(tmp.newFile("a.ofd"), "First", "Second", "Third"));
	}

	@After
	public void close() {
		op.close();
	}

	@Test
	public void pageCountSizeAndText() {
		assertEquals(3, op.pageCount());
		// 210 x 297 mm at 96 dpi
		int[] size = op.pageSize(1);
		// 210 / 25.4 * 96 = 793.7, rounded to 794; 297 / 25.4 * 96 = 1122.5, rounded to 1123.
		assertEquals(794, size[0]);
		assertEquals(1123, size[1]);
		assertEquals("Second", op.pageText(1));
	}

	@Test
	public void renderPageAsPngJpgAndBmp() throws IOException {
		for (ImageType type : ImageType.values()) {
			// The extension is the enum constant's string form, and the out folder is not created
			// here, so the test relies on renderPage to make it.
			File image = new File(tmp.getRoot(), "out/p." + type);
			op.renderPage(0, image, type);
			BufferedImage read = ImageIO.read(image);
			assertNotNull(type.toString(), read);
			assertEquals(794, read.getWidth());
			assertEquals(1123, read.getHeight());
		}
	}

	@Test
	public void extractKeepsOnlyTheGivenPagesInDocumentOrder() throws IOException {
		File out = new File(tmp.getRoot(), "part.ofd");
		// With 2, 0, 2 and 7 the result has two pages, First then Third: the repeated 2 is kept
		// once, 7 is past the last page and dropped, and the order follows the document rather
		// than the arguments.
		op.extract(out, 2, 0, 2, 7);
		// The extracted document is opened by a second operator, which try-with-resources closes
		// before the original is checked.
		try (OFDOperator part = new OFDOperator(out)) {
			assertEquals(2, part.pageCount());
			assertEquals("First", part.pageText(0));
			assertEquals("Third", part.pageText(1));
		}
		// the operator's own document is left whole
		assertEquals(3, op.pageCount());
	}

	@Test
	public void indexOutOfRangeRaises() throws IOException {
		// -1 and 3 lie just outside 0 to 2, the valid indexes of a three-page document.
		for (int index : new int[] {-1, 3}) {
			try {
				op.pageSize(index);
				fail();
			} catch (IndexOutOfBoundsException expected) {
			}
			try {
				op.pageText(index);
				fail();
			} catch (IndexOutOfBoundsException expected) {
			}
			try {
				op.renderPage(index, new File(tmp.getRoot(), "x.png"), ImageType.png);
				fail();
			} catch (IndexOutOfBoundsException expected) {
			}
		}
		// Giving extract no page indexes at all is expected to raise NullPointerException rather
		// than write an empty document.
		try {
			op.extract(new File(tmp.getRoot(), "none.ofd"));
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void closeReleasesTheDocument() throws IOException {
		op.close();
		// the renderer no longer holds the document: no pages, nothing to render
		assertEquals(0, op.pageCount());
		try {
			op.renderPage(0, new File(tmp.getRoot(), "closed.png"), ImageType.png);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
		// closing again is quiet
		op.close();
	}
}
