/*
 * Checks that ImageUtil.toImage reads a big-endian width and height, then width × height pixels of
 * four bytes each in blue, green, red, alpha order, row by row, from a given offset and length.
 */
package com.dorvador.ofd.render.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.junit.Test;

public class ImageUtilTest {

	@Test
	public void toImageReadsSizeThenBgraPixels() {
		// 8 header bytes plus 2 × 2 pixels × 4 bytes, 24 in all.
		ByteBuffer bb = ByteBuffer.allocate(8 + 2 * 2 * 4);
		bb.putInt(2).putInt(2);
		bb.put(new byte[] {(byte) 0xFF, 0, 0, (byte) 0xFF});       // blue
		bb.put(new byte[] {0, (byte) 0x80, 0, (byte) 0xFF});       // green
		bb.put(new byte[] {0x10, 0x20, 0x30, 0});                  // alpha dropped
		bb.put(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
		byte[] data = bb.array();
		BufferedImage image = ImageUtil.toImage(data, 0, data.length);
		assertEquals(2, image.getWidth());
		assertEquals(2, image.getHeight());
		assertEquals(0x0000FF, image.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0x008000, image.getRGB(1, 0) & 0xFFFFFF);
		// The third pixel lands at x 0, y 1: bytes 10 20 30 read as blue, green, red give
		// 0x302010.
		assertEquals(0x302010, image.getRGB(0, 1) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(1, 1) & 0xFFFFFF);
		// the same image inside a larger array
		byte[] framed = new byte[data.length + 5];
		// Placed at offset 3 with 2 spare bytes after, so reading from 0 would misplace the header
		// and every pixel.
		System.arraycopy(data, 0, framed, 3, data.length);
		image = ImageUtil.toImage(framed, 3, data.length);
		assertEquals(0x008000, image.getRGB(1, 0) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(1, 1) & 0xFFFFFF);
	}
}
