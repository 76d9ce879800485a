/*
 * An unchecked exception with two constructors, with or without a detail message, both passed
 * straight to RuntimeException, signalling an operation that does not fit a path's current state.
 */
package com.dorvador.ofd.render.awt.geom;

/**
 * パスの状態に対して不正な操作が行われた場合に投げられるエクセプションです。
 */

public class IllegalPathStateException extends RuntimeException {
 
	private static final long serialVersionUID = 2877398295076644516L;

	/**
    * IllegalPathStateExceptionを構築します。
    */

	public IllegalPathStateException() {
		super();
	}

	 /**
    * msgで指定される詳細情報テキストとともに
    * IllegalPathStateExceptionを構築します。
	* @param msg 詳細情報メッセージ
    */

	public IllegalPathStateException(String msg) {
		super(msg);
	}
}
