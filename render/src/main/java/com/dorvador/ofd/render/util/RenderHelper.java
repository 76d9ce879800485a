/*
 * Renders pages of an OFD file through a caller-supplied `PageRender` callback. `render` and
 * `renderPage` open the document, render one or all pages via `renderPageAt`, and always close it.
 * For each page the callback is asked in turn: `beginPage`, the image and text flags, the width,
 * then given the derived height, then fed image output and text callbacks, then `endPage`.
 * `ImageRender` and `main` form a command-line tool that writes every page as an image file.
 */
package com.dorvador.ofd.render.util;

import com.dorvador.ofd.render.OFDocument;
import com.dorvador.ofd.render.RenderException;
import com.dorvador.ofd.render.awt.Color;
import com.dorvador.ofd.render.model.OFDFont;
import com.dorvador.ofd.render.model.OFDGraphUnit;
import com.dorvador.ofd.render.model.OFDRect;
import com.dorvador.ofd.render.model.gu.OFDText;
import com.dorvador.ofd.render.model.gu.TextCode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenderHelper {
	private static Logger log = LoggerFactory.getLogger(RenderHelper.class);

	/**
	 * Chooses between slf4j debug logging and `System.out`; `main` clears it so the command-line
	 * tool prints to the console.
	 */
	private static boolean debug = true;

	public interface PageRender {

		/**
		 * 准备渲染页面
		 *
		 * @param index
		 *            页码
		 * @return 返回true继续渲染，否则跳过此页
		 */
		boolean beginPage(int index);
		/**
		 * 获取本次渲染的宽度。<br/>
		 * <inline>注意，确定宽度以后，页面比例固定以保证高度和宽度成比例。</inline>
		 *
		 * @return 宽度
		 */
		int getRenderWidth();
		/**
		 * 设置本次渲染的高度。<br/>
		 * <inline>注意，确定宽度以后，页面比例固定以保证高度和宽度成比例。</inline>
		 *
		 */
		void setRenderHeight(int height);
		/**
		 * 是否渲染图像
		 *
		 * @return true : 渲染图像，否则不渲染
		 */
		boolean isRenderImage();
		/**
		 * 获取图像格式。<br/>
		 * <p>
		 * 注意，当{@link #getImageOutputFile()} 或 {@link #getImageOutputStream()}有效时本方法才有用。
		 * </p>
		 *
		 * @return 图像格式
		 */
		String getImageType();
		/**
		 * 获取图像保存路径，如果该路径不为null，则使用该路径保存结果并忽略其他图像输出设置。
		 *
		 * @return 图像输出路径
		 */
		File getImageOutputFile();
		/**
		 * 获取图像输出流。<br/>
		 * <p>
		 * 注意，当{@link #getImageOutputFile()}的结果无效时，使用此流。
		 * </p>
		 *
		 * @return 图像输出流
		 */
		OutputStream getImageOutputStream();

		/**
		 * 是否渲染文字
		 *
		 * @return true : 渲染文字，否则不渲染
		 */
		boolean isRenderText();
		/**
		 *
		 * @param fontName 字体名称
		 * @param fontSize 字体大小
		 * @param weight 字体粗细
		 * @param italic 是否为斜体
		 * @param fontColor 字体颜色
		 * @param x 绘制坐标X(px)
		 * @param y 绘制坐标Y(px)
		 */
		void beginText(String fontName, float fontSize, int weight, boolean italic, Color fontColor, float x, float y);
		/**
		 * 绘制字符
		 *
		 * @param v 字符内容
		 * @param x 绘制坐标X(px)
		 * @param y 绘制坐标Y(px)
		 */
		void setChar(String v, float x, float y);
		/**
		 * 结束绘制字符串
		 */
		void endText();

		/**
		 * 渲染结束
		 */
		void endPage();

	}

	/**
	 * 25.4 mm per inch; e.g. 96 px at 96 dpi is 25.4 mm. A dpi of 0 yields an infinite or NaN
	 * result rather than an exception.
	 */
	public static float px2mm(float px, int dpi){
		return (px * 25.4f / dpi);
	}

	public static float mm2px(float mm, int dpi){
		return (mm * dpi / 25.4f);
	}

	/**
	 * E.g. 1000 px across a 210 mm page gives about 120.95 dpi.
	 */
	public static float dpi(float pxWidth, float mmWidth) {
		return (pxWidth * 25.4f / mmWidth);
	}

	/**
	 * 进行页面渲染 {@link PageRender} <br/>
	 *
	 * @param ofd
	 *            OFD文件物理路径
	 * @param index
	 *            OFD文件页码Index。从0开始。
	 * @param render
	 *            页面渲染句柄
	 * @throws IOException
	 *             发生IO错误
	 * @see OFDocument
	 */
	public static void renderPage(File ofd, int index, PageRender render) throws IOException {
		if (!ofd.exists()) {
			throw new FileNotFoundException(ofd.getAbsolutePath() + " is not exists");
		}
		OFDocument doc = null;
		try {
			doc = OFDocument.open(ofd);
			int count = doc.getPageCount();
			// Clamps the index into range: with 5 pages, index 9 becomes 4 and -1 becomes 0; with
			// zero pages it becomes 0.
			index = Math.max(0, Math.min(count - 1, index));
			renderPageAt(doc, index, render);
		} catch (RenderException e) {
			// Callers only see `IOException`; the `finally` closes the document on both success
			// and failure.
			throw new IOException(e);
		} finally {
			IOUtils.closeQuietly(doc);
		}
	}

	/**
	 * 进行页面渲染 {@link PageRender} <br/>
	 *
	 * @param ofd
	 *            OFD文件物理路径
	 * @param render
	 *            页面渲染句柄
	 * @throws IOException
	 *             发生IO错误
	 * @see OFDocument
	 */
	public static void render(File ofd, PageRender render) throws IOException {
		if (!ofd.exists()) {
			throw new FileNotFoundException(ofd.getAbsolutePath() + " is not exists");
		}
		OFDocument doc = null;
		try {
			doc = OFDocument.open(ofd);
			int count = doc.getPageCount();
			if (debug) {
				log.debug("Page count {}", count);
			} else {
				System.out.println("Page count " + count);
			}
			// Pages share one render object and go in order; an exception on one page stops the
			// remaining pages.
			for (int i = 0; i < count; i++) {
				renderPageAt(doc, i, render);
			}
		} catch (RenderException e) {
			throw new IOException(e);
		} finally {
			IOUtils.closeQuietly(doc);
		}
	}

	public static void renderPageAt(OFDocument doc, int index, PageRender render) throws RenderException, IOException {
		if (debug) {
			log.debug("Render page {}", index);
		} else {
			System.out.println("Render page " + index);
		}
		// Returning here, before the `try`, means `endPage` is not called for skipped pages.
		if (!render.beginPage(index)) {
			if (debug) {
				log.debug("Skip...");
			} else {
				System.out.println("Skip...");
			}
			return;
		}
		try {
			boolean renderImage = render.isRenderImage();
			boolean renderText = render.isRenderText();
			// Early returns from here on still reach the `finally`, so `endPage` runs.
			if (!renderImage && !renderText) {
				if (debug) {
					log.debug("Render nothing...");
				} else {
					System.out.println("Render nothing...");
				}
				return;
			}
			int width = render.getRenderWidth();
			if (width <= 0) {
				if (debug) {
					log.debug("Render width <= 0");
				} else {
					System.out.println("Render width <= 0");
				}
				return;
			}
			OFDocument.OFDPage page = doc.getPageAt(index);
			page.prepare();
			float[] size = page.size();
			float w = size[0];
			float h = size[1];
			if (debug) {
				log.debug("Page size is {}mm, {}mm", w, h);
			} else {
				System.out.println("Page size is " + w + "mm, " + h + "mm");
			}
			// Height keeps the page's aspect ratio and is truncated; e.g. 210x297 mm at width 1000
			// gives 1414.
			render.setRenderHeight((int) (h / w * width));

			if (renderImage) {
				if (debug) {
					log.debug("Render image...");
				} else {
					System.out.println("Render image...");
				}
				// Resolution is derived from the requested pixel width and the page width in mm.
				float dpi = dpi(width, w);
				if (debug) {
					log.debug("DPI is {}", dpi);
				} else {
					System.out.println("DPI is " + dpi);
				}
				String type = render.getImageType();
				File file = render.getImageOutputFile();
				long startTime = System.currentTimeMillis();
				// A non-null file wins over the stream; missing parent directories are created
				// first.
				if (file != null) {
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					page.renderTo(file, type, 0F, 0F, w, h, dpi);
				} else {
					OutputStream out = render.getImageOutputStream();
					if (out == null) {
						throw new IOException("Image output is NULL");
					}
					// Pages up to 2000 px wide are encoded in memory; wider ones are rendered to a
					// temporary file and copied to the stream. Either way the stream is closed
					// afterwards, so a stream can serve only one page.
					if (width <= 2000) {
						byte[] data = page.render(0F, 0F, w, h, dpi);
						BufferedImage image = page.renderDataToImage(data);
						try {
							ImageIO.write(image, type, out);
						} finally {
							IOUtils.closeQuietly(out);
						}
					} else {
						File tmp = File.createTempFile(RenderHelper.class.getSimpleName() + "_", ".dat");
						try {
							page.renderTo(tmp, type, 0F, 0F, w, h, dpi);
							IOUtils.copy(new AutoCloseInputStream(FileUtils.openInputStream(tmp)), out);
						} finally {
							// The temporary file is removed even if rendering or copying fails.
							FileUtils.deleteQuietly(tmp);
							IOUtils.closeQuietly(out);
						}
					}
				}
				long elapsed = System.currentTimeMillis() - startTime;
				if (debug) {
					log.debug("Save image cost {}ms", elapsed);
				} else {
					System.out.println("Save image cost " + elapsed + "ms");
				}
			}

			if (renderText) {
				if (debug) {
					log.debug("Render text...");
				} else {
					System.out.println("Render text...");
				}
				// Pixels per millimetre; the same factor scales the font size, the text position
				// and each character position.
				float scale = width / w;
				// Every unit returned by list(TYPE_TEXT) is cast to OFDText, so this list must hold only
				// text units.
				List<OFDGraphUnit> list = page.list(OFDGraphUnit.TYPE_TEXT);
				if (list != null) {
					for (OFDGraphUnit gu : list) {
						OFDText text = (OFDText) gu;
						OFDFont font = text.getFont();
						OFDRect rect = text.getBoundary();
						float fontSize = font.getSize() * scale;
						float x = rect.getX() * scale;
						float y = rect.getY() * scale;
						render.beginText(font.getName(), fontSize, font.getWeight(), font.isItalic(), text.getFill(), x, y);

						for (TextCode code : text) {
							render.setChar(code.getValue(), code.getX() * scale, code.getY() * scale);
						}
						render.endText();
					}
				}
			}
		} finally {
			render.endPage();
		}
	}

	/**
	 * Writes each page as an image named `<index>.<type>` into the given directory and renders no
	 * text. The derived height is ignored, and the text and `endPage` callbacks do nothing.
	 */
	public static class ImageRender implements PageRender {
		private int index;
		private int width;
		private String type;
		private File dir;
		public ImageRender(File dir, String type, int width) {
			this.dir = dir;
			this.type = type;
			this.width = width;
		}
		@Override
		public boolean beginPage(int index) {
			// Remembers the page so `getImageOutputFile` can name the file after it.
			this.index = index;
			return true;
		}
		@Override
		public int getRenderWidth() {
			return width;
		}
		@Override
		public void setRenderHeight(int height) {
			
		}
		@Override
		public boolean isRenderImage() {
			return true;
		}
		@Override
		public String getImageType() {
			return type;
		}
		@Override
		public File getImageOutputFile() {
			return new File(dir, index + "." + type);
		}
		@Override
		public OutputStream getImageOutputStream() {
			return null;
		}

		@Override
		public boolean isRenderText() {
			return false;
		}
		@Override
		public void beginText(String fontName, float fontSize, int weight, boolean italic, Color fontColor, float x, float y) {

		}
		@Override
		public void setChar(String v, float x, float y) {
			
		}
		@Override
		public void endText() {
			
		}
		@Override
		public void endPage() {
			
		}
	}

	/**
	 * Arguments are the OFD path, an optional width (default 1000) and an optional image type
	 * (default png). Images go to a directory named after the input path with "_render" appended.
	 * A non-numeric width throws `NumberFormatException`.
	 */
	public static void main(String[] args) throws IOException {
		if (args == null || args.length == 0) {
			System.out.println("Usage : OFDPath [width(px)] [imageType(jpg|png)]");
			return;
		}
		debug = false;
		String path = args[0];
		System.out.println("OFD path is " + path);
		File in = new File(path);
		File out = new File(in.getAbsolutePath() + "_render");
		String w = args.length > 1 ? args[1] : null;
		if (w == null) {
			w = "1000";
		}
		int width = Integer.valueOf(w);
		String type = args.length > 2 ? args[2] : null;
		if (type == null) {
			type = "png";
		}
		render(in, new ImageRender(out, type, width));
	}
}
