/*
 * Checked exception that carries an integer code with its message; each constructor stores the
 * caller's code, which getCode returns.
 */
package com.dorvador.ofd.render;

/**
 * 渲染异常
 */
public class RenderException extends Exception {
  private static final long serialVersionUID = -3803961149120030835L;
  /*
   * 异常码
   */
  public static final int CODE_LIBRARY_ERROR = 5;
  public static final int CODE_ERROR = 0;
  public static final int CODE_DOCUMENT_NULL = 2;
  public static final int CODE_PAGE_NULL = 3;
  public static final int CODE_RENDER_FAILED = 4;

  private int code = CODE_ERROR;

  public RenderException(String message, int code) {
    super(message);
    this.code = code;
  }

  public RenderException(int code) {
    // The message is built from the code, so code 4 gives "Render exception, code = 4".
    this("Render exception, code = " + code, code);
  }

  public int getCode() {
    return code;
  }
}
