package com.dorvador.ofd.render.awt;

/**
 * 颜色，按ARGB保存
 */
public class Color {

	private final int value;

	/**
	 * Without alpha the colour is opaque: the alpha byte becomes 0xFF.
	 */
	public Color(int argb, boolean hasAlpha) {
		this.value = hasAlpha ? argb : (0xFF000000 | argb);
	}

	public int getRGB() {
		return value;
	}
}
