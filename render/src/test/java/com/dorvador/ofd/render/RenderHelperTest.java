/*
 * Drives RenderHelper's render, renderPage and main against the three-page document from TestOfd,
 * using a PageRender stub that logs each callback to a string. Each test sets the stub's fields to
 * choose what gets rendered, then checks the exact order of calls: beginPage, setRenderHeight, the
 * image or text callbacks, then endPage. Image output is checked by reading the written PNG or
 * JPEG back with ImageIO and comparing its width.
 */
package com.dorvador.ofd.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvador.ofd.render.awt.Color;
import com.dorvador.ofd.render.util.RenderHelper;
import com.dorvador.ofd.render.util.RenderHelper.PageRender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RenderHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Records every call; renders what its fields say. */
	private static class Recorder implements PageRender {
		/**
		 * Space-separated record of every callback in call order; tests compare it whole, so any
		 * added or reordered callback changes the expected strings.
		 */
		StringBuilder log = new StringBuilder();
		int width;
		/**
		 * begin is what beginPage returns; it starts true, so pages are rendered unless a test
		 * clears it.
		 */
		boolean image, text, begin = true;
		File file;
		/**
		 * close is overridden to log "closed", so a test can see whether the stream was closed
		 * before endPage; the written bytes stay readable through toByteArray.
		 */
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			@Override
			public void close() {
				log.append("closed ");
			}
		};

		public boolean beginPage(int index) {
			log.append("page ").append(index).append(' ');
			return begin;
		}
		public int getRenderWidth() {
			return width;
		}
		public void setRenderHeight(int height) {
			log.append("height ").append(height).append(' ');
		}
		public boolean isRenderImage() {
			return image;
		}
		public String getImageType() {
			return "png";
		}
		public File getImageOutputFile() {
			return file;
		}
		public OutputStream getImageOutputStream() {
			return out;
		}
		public boolean isRenderText() {
			return text;
		}
		/**
		 * Logs the size to one decimal, the colour as its hex ARGB value and the position rounded
		 * to whole pixels; italic is not recorded.
		 */
		public void beginText(String fontName, float fontSize, int weight, boolean italic, Color fontColor, float x, float y) {
			log.append(String.format("text %s %.1f %d %x %.0f,%.0f ", fontName, fontSize, weight, fontColor.getRGB(), x, y));
		}
		public void setChar(String v, float x, float y) {
			log.append(String.format("%s@%.0f,%.0f ", v, x, y));
		}
		public void endText() {
			log.append("| ");
		}
		public void endPage() {
			log.append("end ");
		}
	}

	@Test
	public void renderAllPagesToImageFiles() throws Exception {
		File ofd = TestOfd.write(tmp.newFile("t.ofd"));
		Recorder r = new Recorder();
		r.image = true;
		r.width = 300;
		// getImageOutputFile returns this same file for every page, so the width check reads
		// whatever was written there last.
		r.file = new File(tmp.getRoot(), "out/page.png");
		RenderHelper.render(ofd, r);
		// heights keep each page's ratio: 297/210 and 210/148 of 300
		assertEquals("page 0 height 424 end page 1 height 425 end page 2 height 424 end ", r.log.toString());
		assertEquals(300, ImageIO.read(r.file).getWidth());
	}

	@Test
	public void renderPageToStreamInMemoryAndThroughTempFile() throws Exception {
		File ofd = TestOfd.write(tmp.newFile("t.ofd"));
		for (int width : new int[] {500, 2100}) {
			Recorder r = new Recorder();
			r.image = true;
			r.width = width;
			// index 7 is taken as the last page
			RenderHelper.renderPage(ofd, 7, r);
			// Worked: width 500 gives (int)(1.4142857 × 500) = 707 and 2100 gives 2970; "closed"
			// before "end" shows the stream is closed ahead of endPage.
			assertEquals("page 2 height " + (int) (297f / 210 * width) + " closed end ", r.log.toString());
			assertEquals(width, ImageIO.read(new ByteArrayInputStream(r.out.toByteArray())).getWidth());
		}
	}

	@Test
	public void textCallbacksScaledToTheWidth() throws Exception {
		File ofd = TestOfd.write(tmp.newFile("t.ofd"));
		Recorder r = new Recorder();
		r.text = true;
		r.width = 420;
		// 420 px over 210 mm: 2 px a mm
		RenderHelper.renderPage(ofd, 2, r);
		// Page 2's text object sits at 20,20 mm, which is 40,40 px, and its 5 mm size becomes
		// 10.0. The baseline Y of 5 mm puts characters at 25 mm, or 50 px. DeltaX "g 40 4" steps
		// each character 4 mm (8 px) on from 40.
		assertEquals("page 2 height 594 text Serif 10.0 400 ffff0000 40,40 H@40,50 E@48,50 L@56,50 L@64,50 O@72,50 "
				+ " @80,50 t@88,50 h@96,50 e@104,50 r@112,50 e@120,50 | end ", r.log.toString());
	}

	@Test
	public void skippedAndEmptyRenders() throws Exception {
		File ofd = TestOfd.write(tmp.newFile("t.ofd"));
		Recorder r = new Recorder();
		// First call: beginPage returns false, so only "page 0" is logged. Second: image is on but
		// width is 0, so no height is set and endPage follows. Third: width 10 gives (int)(297/210
		// × 10) = 14, but with neither stream nor file the render throws IOException.
		r.begin = false;
		RenderHelper.renderPage(ofd, 0, r);
		r.begin = true;
		r.image = true;
		RenderHelper.renderPage(ofd, 0, r);
		r.width = 10;
		r.out = null;
		try {
			RenderHelper.renderPage(ofd, 0, r);
			fail();
		} catch (java.io.IOException expected) {
		}
		// a skipped page gets no endPage; nothing to render (width 0) and a missing output still end it
		assertEquals("page 0 page 0 end page 0 height 14 end ", r.log.toString());
		try {
			// A document path that does not exist comes out as FileNotFoundException.
			RenderHelper.render(new File(tmp.getRoot(), "none.ofd"), r);
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void mainWritesEachPageBesideTheOfd() throws Exception {
		File ofd = TestOfd.write(tmp.newFile("t.ofd"));
		// Arguments are path, width and image type; output goes to a directory named after the
		// file with "_render" appended, one file per page index.
		RenderHelper.main(new String[] {ofd.getPath(), "200", "jpg"});
		File dir = new File(tmp.getRoot(), "t.ofd_render");
		for (int i = 0; i < 3; i++) {
			assertEquals(200, ImageIO.read(new File(dir, i + ".jpg")).getWidth());
		}
		// With only the path given, the image type falls back to png.
		RenderHelper.main(new String[] {ofd.getPath()});
		assertTrue(new File(dir, "2.png").isFile());
	}
}
