package com.dorvador.ofd.render;

import com.dorvador.ofd.render.awt.Color;
import com.dorvador.ofd.render.impl.NativeRender;
import com.dorvador.ofd.render.model.OFDAnnotation;
import com.dorvador.ofd.render.model.OFDAttachment;
import com.dorvador.ofd.render.model.OFDBookmark;
import com.dorvador.ofd.render.model.OFDGraphUnit;
import com.dorvador.ofd.render.model.OFDOutline;
import com.dorvador.ofd.render.model.OFDSemantic;
import com.dorvador.ofd.render.model.OFDSignature;
import com.dorvador.ofd.render.model.OFDTextLine;
import com.dorvador.ofd.render.util.ImageUtil;
import com.dorvador.ofd.render.util.Operator;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 此类用来表示一个OFD 文档，提供了对OFD内容检索、渲染、签章、附件管理、语义管理等功能。
 * <pre>{@code
 * File file = new File("your path");
 * try (OFDocument ofd = OFDocument.open(file)) {
 *     ...
 * }catch (Exception e) {
 *   //异常
 * }
 * }</pre>
 */
public class OFDocument implements Closeable {
  /**
   * 文档METADATA信息
   */
  public static final String INFO_DOCID = "DocID";
  public static final String INFO_TITLE = "Title";
  public static final String INFO_AUTHOR = "Author";
  public static final String INFO_SUBJECT = "Subject";
  public static final String INFO_ABSTRACT = "Abstract";
  public static final String INFO_CREATION_DATE = "CreationDate";
  public static final String INFO_MOD_DATE = "ModDate";
  public static final String INFO_DOC_USAGE = "DocUsage";
  public static final String INFO_COVER = "Cover";
  public static final String INFO_KEYWORDS = "Keywords";
  public static final String INFO_CREATOR = "Creator";
  public static final String INFO_CREATOR_VERSION = "CreatorVersion";
  public static final String INFO_CUSTOM_DATAS = "CustomDatas";

  /**
   * 渲染输出文件格式
   */
  public static final String RENDER_TYPE_PNG = "png";
  public static final String RENDER_TYPE_JPG = "jpg";
  /**
   * renderTo rewrites this type to png, since it passes on only jpg or png.
   */
  public static final String RENDER_TYPE_BMP = "bmp";


  /**
   * DPI值,用来缩放渲染图片的大小
   */
  public static int DPI = 96;

  /* 渲染器 */
  private BaseRender render;

  /*
    总页数，-1表示未加载
  */
  private int count = -1;

  /**
   * 打开指定的文档
   *
   * @param ofd 指定需要打开的文档对象
   * @return 打开的文档实体
   * @throws RenderException 异常
   * @throws IOException     异常
   */
  public static OFDocument open(File ofd) throws RenderException, IOException {
    // Missing paths, directories and unreadable files are rejected with an IOException before any
    // renderer is created.
    if (ofd.isFile() && ofd.canRead()) {
      return new OFDocument(ofd);
    }
    throw new IOException("OFD is not readable");
  }

  private OFDocument(File ofd) throws RenderException {
    render = new NativeRender(ofd);
  }

  /**
   * 获取文档元数据
   *
   * @return 文档元数据信息
   */
  public Map<String, Object> info() {
    // PAGE_NONE (-1) in place of a page index asks for document-level information.
    return render.info(BaseRender.PAGE_NONE);
  }

  /**
   * 获取文档总页数
   *
   * @return 文档总页数
   */
  public int getPageCount() {
    // -1 marks the count as not loaded. If the renderer itself returns -1, the cache stays
    // unloaded and the next call asks again. Any negative count is reported as 0.
    if (count == -1) {
      count = render.count();
    }
    return Math.max(0, count);
  }

  private OFDPage pageAt(int index) {
    // Each call builds a fresh page with its own ready, closed and info state. Closing one page
    // object does not affect another for the same index.
    return new OFDPage(index);
  }

  /**
   * 获取封面，相当于第一页
   *
   * @return 封面
   */
  public OFDPage getCoverPage() {
    // This goes through pageAt without the bounds check, so it returns a page for index 0 even
    // when the document has no pages.
    return pageAt(0);
  }

  /**
   * 【推荐使用】获取指定页对象<br> 使用时推荐使用try with语法 <code>
   * <pre>
   * try(OFDPage page = ofd.getPageAt(0)){
   *     page.size();
   *     //其他操作
   * }</pre>
   *
   * @param index 指定页码,0为首页，依次递增
   * @return 指定页的渲染器
   * @throws IndexOutOfBoundsException 索引超出范围
   */
  public OFDPage getPageAt(int index) throws IndexOutOfBoundsException {
    // Valid indexes run from 0 to getPageCount() - 1. When the count cannot be read it is reported
    // as 0, so every index is rejected.
    if (index < 0 || index >= getPageCount()) {
      throw new IndexOutOfBoundsException("Index " + index + " is out of " + count);
    }
    return pageAt(index);
  }

  /**
   * 在指定页范围内查找指定文字，且支持不同的查询匹配方式
   *
   * @param text           要查找的文本
   * @param pageStart      起始页
   * @param pageEnd        结束页
   * @param caseSensitive  是否区分大小写
   * @param wholeWord      是否全字匹配
   * @param SBCSensitive   是否全半角查找
   *
   * @return 查找结果
   */
  public List<OFDTextLine> search(String text, int pageStart, int pageEnd, boolean caseSensitive, boolean wholeWord,
    boolean SBCSensitive) {
    // Options are OR-ed into one bit set. For example, case-sensitive plus full/half-width gives
    // 0x01 | 0x04 = 5, and all false gives 0.
    int flag = 0;
    if (caseSensitive) {
      flag |= BaseRender.SEARCH_CASE_SENSITIVE;
    }
    if (wholeWord) {
      flag |= BaseRender.SEARCH_WHOLE_WORD;
    }
    if (SBCSensitive) {
      flag |= BaseRender.SEARCH_SBC_SENSITIVE;
    }
    return render.search(text, pageStart, pageEnd, flag);
  }

  /**
   * 设置背景颜色
   *
   * @param background 需要设置的背景颜色
   */
  public void setBackground(Color background) {
    render.background(background);
  }

  /**
   * 保存修改
   * @throws RenderException 保存失败
   */
  public void save() throws RenderException {
    // A null target is what separates saving the opened document from saveAs.
    render.save(null);
  }

  /**
   * 另存为操作
   *
   * @param ofd 另存为OFD文件路径
   * @throws RenderException 保存失败。
   *
   */
  public void saveAs(File ofd) throws RenderException {
    render.save(ofd);
  }

  /**
   * 关闭当前OFDocument资源<br> 此操作可能会抛出异常，使用try with语法。<code>
   * <pre>
   * try(OFDocument ofd = OFDocument.open(file)){
   *     //操作逻辑，这里会自动调用close()方法。
   * }</pre>
   */
  @Override
  public void close() throws IOException {
    // This closes the renderer shared by every page from this document. Those page objects are not
    // closed by it.
    render.close();
  }

  /**
   * 将对象值转为浮点值
   *
   * @param v          待转换的对象。
   * @param defaultVal 若转换失败则返回此默认值
   * @return 浮点值。
   */
  private static float floatValue(Object v, float defaultVal) {
    // Null gives the default and numbers convert directly. Anything else is parsed from its
    // trimmed text, e.g. " 297 " gives 297.0, while "abc" falls back to the default.
    if (v == null) {
      return defaultVal;
    }
    if (v instanceof Number) {
      return ((Number) v).floatValue();
    }
    try {
      return Float.valueOf(String.valueOf(v).trim());
    } catch (Exception ignore) {
      return defaultVal;
    }
  }

  /**
   * 获取一个文档操作者
   *
   * @param infoClass 文档信息，class
   * @param <M>       操作实体所传递的泛型对象
   * @return 对应的操作类，不支持的类型返回null
   */
  @SuppressWarnings("unchecked")
  public <M> Operator<M> operator(Class<M> infoClass) {
    // Matching is by exact class identity, so a subclass of a supported type yields null.
    // Annotations are page-level and go through OFDPage.operator.
    if (infoClass == OFDBookmark.class) {
      return (Operator<M>) new Operator.Bookmark(render);
    }
    if (infoClass == OFDOutline.class) {
      return (Operator<M>) new Operator.Outline(render);
    }
    if (infoClass == OFDSemantic.class) {
      return (Operator<M>) new Operator.Semantic(render);
    }
    if (infoClass == OFDSignature.class) {
      return (Operator<M>) new Operator.Signature(render);
    }
    if (infoClass == OFDAttachment.class) {
      return (Operator<M>) new Operator.Attachment(render);
    }
    return null;
  }

  /**
   * 提取当前OFD中的资源文件
   * @param fileLoc 资源位置
   * @param target 目标文件
   * @return true表示提取成功,false表示提取失败
   * @throws RenderException 提取异常
   */
  public boolean export(String fileLoc, File target) throws RenderException {
    return render.export(fileLoc, target);
  }

  /**
   * 此可关闭类封装了OFD表示的页的内容和行为，页面信息采用懒加载方式获取。使用完毕后推荐用try-with语法进行包裹。<code>
   * <pre>
   * try(OFDPage page = ofd.getPageAt(0)){
   *   //做业务
   * }catch(Exception e){
   *   //异常处理
   * }</pre><code>
   */
  public class OFDPage implements Closeable {
    /**
     * 当前页页码
     */
    private int index;
    /**
     * 页面信息
     */
    private Map<String, Object> info;

    /**
     * 标记是否准备
     */
    private boolean ready;
    /**
     * 标记是否关闭
     */
    private boolean closed;

    private OFDPage(int index) {
      this.index = index;
    }

    /**
     * 准备资源，页面操作前会自动调用此方法。
     */
    public void prepare() throws RenderException {
      // This only sets the flag. check() calls it lazily when the page is not yet ready.
      ready = true;
    }

    /**
     * 获得当前页面信息内容
     * @return 页面信息对象
     * @throws RenderException 渲染异常
     */
    private Map<String, Object> information() throws RenderException {
      // Cached info is returned without check(). Once it has loaded, size() keeps answering after
      // the page is closed, and check() runs only on the first load.
      if (info == null) {
        check();
        info = render.info(index);
      }
      return info;
    }

    /**
     * 确保当前页处于就绪状态
     * @throws IllegalStateException 非法状态异常
     * @throws RenderException       渲染异常
     */
    private void check() throws IllegalStateException, RenderException {
      // The closed test comes first, so once a page is closed prepare() is never reached again,
      // even though close() also clears ready.
      if (closed) {
        throw new IllegalStateException("Page already closed");
      }
      if (!ready) {
        prepare();
      }
    }

    /**
     * 获取页面大小
     *
     * @return [0]=width,[1]=height
     */
    public float[] size() {
      // Any RenderException is swallowed, so null here means the page info could not be loaded. A
      // missing or unparsable width or height comes back as -1 instead, e.g. {width: "210"} gives
      // [210.0, -1.0].
      Map<String, Object> info = null;
      try {
        info = information();
      } catch (RenderException ignore) {
      }
      if (info == null) {
        return null;
      }
      return new float[] {
        floatValue(info.get(BaseRender.WIDTH), -1),
        floatValue(info.get(BaseRender.HEIGHT), -1)
      };
    }

    /**
     * 在本页中，指定矩形区域选择文字
     *
     * @param x      区域起始位置X
     * @param y      区域起始位置Y
     * @param width  选择文字宽度
     * @param height 选择文字高度
     *
     * @return 选择的文字
     */
    public List<OFDTextLine> select(float x, float y, float width, float height) {
      return render.select(index, x, y, width, height);
    }

    /**
     * 在本页中根据ID查找图元对象
     *
     * @param id 图元ID
     *
     * @return 对应的图元
     */
    public OFDGraphUnit find(String id) {
      return render.findByID(index, id);
    }

    /**
     * 在本页中列出指定类型的图元对象
     *
     * @param type 图元类型
     * @return 符合类型的图元
     */
    public List<OFDGraphUnit> list(int type) {
      return render.listUnit(index, type);
    }

    /**
     * 按默认DPI值渲染页，其他参数说明{@link #render(float, float, float, float, float)}
     *
     * @param sx 渲染起始位置X
     * @param sy 渲染起始位置Y
     * @param sw 渲染宽度
     * @param sh 渲染高度
     * @return 渲染后的图像数据
     * @throws RenderException 渲染时错误
     * @throws IllegalStateException 非法状态异常， 一般是页对象已经关闭了
     * @see #DPI
     */
    public byte[] render(float sx, float sy, float sw, float sh) throws RenderException, IllegalStateException {
      // The static DPI is read at call time, so changing OFDocument.DPI affects later renders of
      // every document.
      return render(sx, sy, sw, sh, DPI);
    }

    /**
     *
     * 将当前页渲染后的数据返回
     *
     * 渲染原理：按区域剪切当前页面，将渲染范围内的元素转换为位图，其中 sx、sy 的参考系以左上角为原点
     * <pre>
     *  +---------------------------------------> x 宽度
     *  |
     *  |
     *  |
     *  |      +-------------------+
     *  |      | *(sx,sy)          |
     *  |      |                   |
     *  |      |       sw          |
     *  |      |                   |
     *  |      |sh                 |
     *  v      +-------------------+
     * y 高度
     * </pre>
     *
     * <p>渲染示例：</p>
     * <pre>{@code
     *     //渲染示例，将页渲染至指定大小
     *     public static void render(OFDPage page, float targetWidth) {
     *         page.prepare();
     *         float[] size = page.size(); //获取页面大小
     *         float factor = targetWidth / size[0];
     *         float targetHeight = size[1] * factor;
     *         float dpi = 96f;
     *         byte[] bytes = page.render(0, 0, targetWidth, targetHeight, dpi);
     *         //do the other things...
     *         page.close();
     *     }
     * }</pre>
     *
     * @param sx  渲染起始位置X
     * @param sy  渲染起始位置Y
     * @param sw  渲染宽度
     * @param sh  渲染高度
     * @param dpi 渲染分辨率
     * @return 渲染后的图像数据
     * @throws RenderException 渲染时错误
     * @throws IllegalStateException 非法状态异常， 一般是页对象已经关闭了
     */
    public byte[] render(float sx, float sy, float sw, float sh, float dpi) throws RenderException,
      IllegalStateException{
      // Unlike select, find and list, rendering goes through check(), so a closed page throws
      // IllegalStateException here.
      check();
      return render.render(index, sx, sy, sw, sh, dpi);
    }

    /**
     * 将渲染数据读取为图片
     *
     * @param bytes 渲染数据
     * @return 图片对象
     */
    public BufferedImage renderDataToImage(byte[] bytes) {
      // bytes must not be null; the whole array is decoded from offset 0.
      return ImageUtil.toImage(bytes, 0, bytes.length);
    }


    /**
     * 【推荐使用】按默认DPI渲染将页渲染为指定图片格式，并保存到目标文件上，其他参数说明{@link #renderTo(File, String, float, float, float, float, float)}
     *
     * @param target 渲染目标文件
     * @param type   渲染目标文件类型
     * @param sx     渲染起始位置X
     * @param sy     渲染起始位置Y
     * @param sw     渲染宽度
     * @param sh     渲染高度
     * @return true表示渲染成功
     * @throws RenderException       渲染时错误
     * @throws IllegalStateException 非法状态异常， 一般是页对象已经关闭了
     * @see #DPI
     * @see #RENDER_TYPE_JPG
     * @see #RENDER_TYPE_PNG
     */
    public boolean renderTo(File target, String type, float sx, float sy, float sw, float sh) throws RenderException,
      IllegalStateException {
      return renderTo(target, type, sx, sy, sw, sh, DPI);
    }

    /**
     * 将渲染后的图像保存至指定文件上，支持png和jpg类型，其他类型按png处理
     *
     * @param target 渲染目标文件
     * @param type   渲染目标文件类型
     * @param sx     渲染起始位置X
     * @param sy     渲染起始位置Y
     * @param sw     渲染宽度
     * @param sh     渲染高度
     * @param dpi    渲染分辨率
     * @return true表示渲染成功
     * @throws RenderException       渲染时错误
     * @throws IllegalStateException 非法状态异常， 一般是页对象已经关闭了
     * @see #RENDER_TYPE_JPG
     * @see #RENDER_TYPE_PNG
     * @see #render(float, float, float, float, float)
     */
    public boolean renderTo(File target, String type, float sx, float sy, float sw, float sh, float dpi)
      throws RenderException, IllegalStateException {
      // The page is checked before any directory is created, so a closed page leaves the file
      // system untouched.
      check();
      File parent = target.getParentFile();
      // getParentFile() is null for a bare file name, and then there is nothing to create.
      if (parent != null && !parent.exists()) {
        parent.mkdirs();
      }
      //类型转为小写，jpeg视为jpg，仅支持jpg与png，其余按png处理
      if (type == null) {
        type = RENDER_TYPE_PNG;
      } else {
        // For example, "JPEG" becomes "jpg", "PNG" becomes "png", and "bmp" or "gif" become "png".
        type = type.toLowerCase();
        if (type.equals("jpeg")) {
          type = RENDER_TYPE_JPG;
        }
        if (!(type.equals(RENDER_TYPE_JPG) || type.equals(RENDER_TYPE_PNG))) {
          type = RENDER_TYPE_PNG;
        }
      }
      return render.render(index, target, type, sx, sy, sw, sh, dpi);
    }

    /**
     * 按操作类对象操作
     *
     * @param type 操作类
     * @param <M>  操作对象
     * @return 对应的操作类，不支持的类型返回null
     */
    @SuppressWarnings("unchecked")
    public <M> Operator<M> operator(Class<M> type) {
      // Only OFDAnnotation is supported here, and the operator is bound to this page's index.
      if (type == OFDAnnotation.class) {
        return (Operator<M>) new Operator.Annot(render, index);
      }
      return null;
    }

    /**
     * 在当前OFD中删除指定页面
     * @return true表示删除成功,false表示删除失败
     * @throws RenderException 删除异常
     */
    public boolean delete() throws RenderException {
      // The page is marked closed before the renderer call. It therefore refuses render and
      // renderTo afterwards, even when delete returns false or throws. The document's cached page
      // count is dropped, so the next getPageCount asks the renderer again.
      closed = true;
      count = -1;
      return render.delete(index);
    }


    /**
     * 关闭当前页<br> 当try-with语法包裹时会在使用完毕后隐式调用此方法。<code>
     * <pre>
     * try (OFDPage page = ofd.getPageAt(0)){
     *   //do other things
     * }
     * </pre>
     */
    @Override
    public void close() {
      // Repeated calls do nothing. Only this object's flags change; the renderer is not told.
      if (closed) {
        return;
      }
      closed = true;
      ready = false;
    }
  }

}
