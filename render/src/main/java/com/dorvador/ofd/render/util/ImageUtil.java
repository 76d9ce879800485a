/*
 * Turns a raw pixel buffer into a `BufferedImage`. The public `toImage` reads a big-endian width
 * and height from the first eight bytes, then passes the rest to the private overload. That
 * overload reads the bytes as big-endian ints, rebuilds each int as an RGB pixel and installs the
 * array as the image's raster.
 */
package com.dorvador.ofd.render.util;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.nio.ByteBuffer;

public class ImageUtil {
	private static BufferedImage toImage(int width, int height, byte[] data, int offset, int length) {
		ByteBuffer bb = ByteBuffer.wrap(data, offset, length);
		int size = bb.remaining();
        // Each int takes four bytes, so a 2x2 image needs 16 bytes after the header and yields 4
        // ints; trailing bytes that do not fill a whole int are left unread.
        int[] array = new int[size * 8 / 32];
        bb.asIntBuffer().get(array);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // 源数据每个像素按BGRA字节顺序存放，而BufferedImage需要RGB，所以需要转换一下
        for (int i = 0; i < array.length; i++) {
            int pixel = array[i];
            // 依次取出B、G、R，丢弃最低字节的alpha
            int b = (pixel >> 24) & 0xFF;
            int g = (pixel >> 16) & 0xFF;
            int r = (pixel >> 8) & 0xFF;
            // For example, pixel 0x11223344 gives b=0x11, g=0x22, r=0x33 and becomes 0x332211.
            array[i] = (r << 16) | (g << 8) | (b << 0);
        }
        // 设置图像
        image.setData(Raster.createRaster(image.getSampleModel(),
                new DataBufferInt(array, array.length), null));
		return image;
	}
	
	public static BufferedImage toImage(byte[] data, int offset, int length) {
		ByteBuffer bb = ByteBuffer.wrap(data, offset, length);
		int w = bb.getInt();
		int h = bb.getInt();
		return toImage(w, h, data, offset + 0x08, length - 0x08);
	}
}
