/*
 * A checked exception carrying a detail message, signalling that an affine transform matrix cannot
 * be inverted, so callers must catch or declare it.
 */
package com.dorvador.ofd.render.awt.geom;

/**
 * このエクセプションはアフィン変換matrixが反転できないことを示します。
 */

public class NoninvertibleTransformException extends Exception {

	private static final long serialVersionUID = 2573456763764253283L;
	
	/**
   * msgで指定される詳細情報テキスト付きの
	* <code>NoninvertibleTransformException</code>を構築します。
	* @param message 詳細情報メッセージ
   */

	public NoninvertibleTransformException(String message) {
		super(message);
	}

}
