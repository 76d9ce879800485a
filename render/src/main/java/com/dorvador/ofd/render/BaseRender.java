package com.dorvador.ofd.render;

import com.dorvador.ofd.render.awt.Color;
import com.dorvador.ofd.render.model.OFDGraphUnit;
import com.dorvador.ofd.render.model.OFDTextLine;

import java.io.Closeable;
import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 渲染器<br>
 * 负责OFD文件的渲染、检索、查询、操作等能力的底层定义。
 */
public abstract class BaseRender implements Closeable {
  /**
   * 指示无效的页面index
   */
  public static final int PAGE_NONE = -1;
  /**
   * 操作:新增
   */
  public static final int OPERATE_ADD = 1;
  /**
   * 操作:修改
   */
  public static final int OPERATE_MODIFY = 2;
  /**
   * 操作:删除
   */
  public static final int OPERATE_DELETE = 3;
  /**
   * 检索标志:区分大小写
   */
  public static final int SEARCH_CASE_SENSITIVE = 0x01;
  /**
   * 检索标志:全字匹配
   */
  public static final int SEARCH_WHOLE_WORD = 0x02;
  /**
   * 检索标志:全半角匹配
   */
  public static final int SEARCH_SBC_SENSITIVE = 0x04;
  /**
   * 宽度属性
   */
  public static final String WIDTH = "width";
  /**
   * 高度属性
   */
  public static final String HEIGHT = "height";

  /**
   * 指定文件的对象实体
   */
  protected final File ofd;
  /**
   * 文件打开状态,true为已打开,默认false
   */
  protected boolean opened;

  /**
   * Opening is part of construction, so a renderer never exists without open() having been tried.
   * A RenderException from open() aborts construction. A false return does not throw; it is only
   * recorded in opened.
   */
  protected BaseRender(File ofd) throws RenderException {
    // This is assigned before open() is called, so implementations of open() can read ofd.
    this.ofd = ofd;
    // open() is abstract and runs inside this constructor, before any subclass field initializers
    // or constructor body have run. An implementation must therefore work only from ofd. Fields it
    // sets during open() can be overwritten afterwards by the subclass's own initializers.
    this.opened = open();
  }

  /**
   * 渲染器的打开方式由其实现方决定
   * @return true表示打开成功，false表示打开失败
   * @throws RenderException 渲染异常
   */
  protected abstract boolean open() throws RenderException;

  /**
   * 获取OFD文件指定属性
   *
   * @return OFD文件属性信息
   */
  public abstract Map<String, Object> info(int index);

  /**
   * 获取文档内容信息<br> 如注解，附件，书签，语义，电子签章，目录等
   *
   * @param type  目标类型
   * @param index 所属页面
   * @param <T>   泛型类型
   * @return 实体信息数据
   */
  public abstract <T> List<T> list(Class<T> type, int index);

  /**
   * 操作OFD相关信息<br> 如注解，附件，书签，语义，电子签章，目录等
   *
   * @param operate 操作参数
   * @param index   所属页面
   * @param info    操作内容
   */
  public abstract boolean operate(int index, int operate, Object info);

  /**
   * 检索文本
   *
   * @param text  待查询字符串
   * @param start 开始查询页面
   * @param end   结束查询页面
   * @param flag  查询标志
   * @return start~end页码范围内字符串text所在的位置
   */
  public abstract List<OFDTextLine> search(String text, int start, int end, int flag);

  /**
   * 设置背景颜色
   *
   * @param backgroundColor 背景颜色
   */
  public abstract void background(Color backgroundColor);

  /**
   * 按位置导出资源文件
   * @param fileLoc 资源位置
   * @param target 目标文件
   * @return true表示导出成功,false表示导出失败
   */
  public abstract boolean export(String fileLoc, File target);

  /**
   * 获取总页数
   *
   * @return 文档总页数
   */
  public abstract int count();

  /**
   * 删除指定页面
   * @param index 删除页所在位置
   * @return 成功删除为true,否则为false
   */
  public abstract boolean delete(int index);

  /**
   * 按页渲染图像
   *
   * @param index 页码信息
   * @param sx    渲染起始位置X
   * @param sy    渲染起始位置Y
   * @param sw    渲染宽度
   * @param sh    渲染高度
   * @param dpi   渲染分辨率
   * @return 渲染后的图像数据
   * @throws RenderException 渲染异常
   */
  public abstract byte[] render(int index, float sx, float sy, float sw, float sh, float dpi) throws RenderException;

  /**
   * 按页渲染图像并导出到文件上
   *
   * @param index 页码信息
   * @param file  导出的目标文件
   * @param type  图片类型
   * @param sx    渲染起始位置X
   * @param sy    渲染起始位置Y
   * @param sw    渲染宽度
   * @param sh    渲染高度
   * @param dpi   渲染分辨率
   * @throws RenderException 渲染异常
   */
  public abstract boolean render(int index, File file, String type, float sx, float sy, float sw, float sh, float dpi)
    throws RenderException;

  /**
   * 列出页面元素
   * @param index 页码索引值
   * @param type 元素类型
   * @return 页面上指定类型的所有元素，每一个元素均为一个OFDGraphUnit对象
   */
  public abstract List<OFDGraphUnit> listUnit(int index, int type);

  /**
   * 查询页面元素
   * @param index 页码索引值
   * @param id 元素的唯一标识
   * @return OFDGraphUnit对象
   */
  public abstract OFDGraphUnit findByID(int index, String id);

  /**
   * 根据指定区域拾取文字
   * @param index 页码索引值
   * @param sx    区域起始位置X
   * @param sy    区域起始位置Y
   * @param sw    区域宽度
   * @param sh    区域高度
   * @return 列表，每一行文字均为一个OFDTextLine对象
   */
  public abstract List<OFDTextLine> select(int index, float sx, float sy, float sw, float sh);

  /**
   * 保存文档
   *
   * @param file 目标文件
   * @return true表示保存成功
   */
  public abstract boolean save(File file);

  /**
   * 关闭文档
   */
  @Override
  public abstract void close();
}
