package com.dorvador.ofd.render;

import com.dorvador.ofd.render.awt.Color;
import com.dorvador.ofd.render.model.OFDAnnotation;
import com.dorvador.ofd.render.model.OFDAttachment;
import com.dorvador.ofd.render.model.OFDBookmark;
import com.dorvador.ofd.render.model.OFDGraphUnit;
import com.dorvador.ofd.render.model.OFDOutline;
import com.dorvador.ofd.render.model.OFDSemantic;
import com.dorvador.ofd.render.model.OFDSignature;
import com.dorvador.ofd.render.model.OFDTextLine;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 渲染器<br> 负责OFD文件的渲染、检索、查询、操作等能力的底层定义。
 */
@Deprecated
public interface Renderable {
    /**
     * 封面页索引
     */
    public static final int COVER_INDEX = 0;
    /**
     * flag, used by open(flag)
     */
    public static final int FLAG_READ = 0;
    /**
     * 宽度属性
     */
    public static final String WIDTH = "width";
    /**
     * 高度属性
     */
    public static final String HEIGHT = "height";
    /**
     * 普通模式检索
     */
    public static final int SEARCH_FLAG_COMMON = 0;
    /**
     * 操作
     */
    public static final int OPERATE_ADD = 1;
    /**
     * These codes have the same values as BaseRender.OPERATE_ADD, OPERATE_MODIFY and
     * OPERATE_DELETE. An operate code therefore means the same action through either API, so the
     * two sets must stay in step.
     */
    public static final int OPERATE_MODIFY = 2;
    /**
     * The operation codes run from 1 to 3, so 0 matches none of them. The search flags below are
     * separate bits equal to BaseRender's, so a combined value such as SEARCH_CASE_SENSITIVE |
     * SEARCH_SBC_SENSITIVE = 5 means the same on either.
     */
    public static final int OPERATE_DELETE = 3;
    /**
     * 指示无效的页面index
     */
    public static final int PAGE_UNKOWN = -1;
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
     * 初始化渲染器
     *
     * @throws RenderException 初始化异常
     */
    public void init() throws RenderException;

    /**
     * 打开一个OFD文档
     *
     * @param file 待打开的文件
     * @param flag 打开参数，{@link #FLAG_READ}:只读打开; 其他:读写打开;
     * @return true表示打开成功，false表示打开失败
     * @throws RenderException 打开异常
     */
    public boolean open(File file, int flag) throws RenderException;

    /**
     * 获取OFD文件元数据
     *
     * @return OFD文件元数据信息
     */
    public Map<String, Object> metadata();

    /**
     * 获取文档目录信息
     *
     * @return 文档目录数据
     */
    public List<OFDOutline> outline();

    /**
     * 获取文档语义信息
     *
     * @return 文档语义信息
     */
    public List<OFDSemantic> semantic();

    /**
     * 获取文档电子签章信息
     *
     * @return 文档电子签章信息
     */
    public List<OFDSignature> signature();

    /**
     * 获取文档书签信息
     *
     * @return 文档书签信息
     */
    public List<OFDBookmark> bookmark();

    /**
     * 获取文档附件信息
     *
     * @return 文档附件信息
     */
    public List<OFDAttachment> attachment();

    /**
     * 设置背景颜色
     *
     * @param backgroundColor 背景颜色
     */
    public void background(Color backgroundColor);

    /**
     * 检索文本
     *
     * @param text  待查询字符串
     * @param start 开始查询页面
     * @param end   结束查询页面
     * @param flag  查询标志
     * @return start~end页码范围内字符串text所在的位置
     */
    public List<OFDTextLine> search(String text, int start, int end, int flag);

    /**
     * 获取总页数
     *
     * @return 文档总页数
     */
    public int pageCount();

    /**
     * 提取当前OFD中的资源文件
     *
     * @param fileLoc 资源位置
     * @param target  目标文件
     * @return true表示提取成功,false表示提取失败
     * @throws RenderException 提取异常
     */
    public boolean export(String fileLoc, File target) throws RenderException;

    /**
     * 根据页码获取页面注解
     *
     * @param index 页码信息（起始值0）
     * @return 每页注解信息
     */
    public List<OFDAnnotation> annotation(int index);


    /**
     * 按操作类对象操作
     *
     * @param operate 操作类
     * @param index   所属页码
     * @param info    待操作的实体
     * @return 操作结果
     */
    public boolean operate(int index, int operate, Object info);

    /**
     * 在当前OFD中加载页面
     *
     * @param index 待加载页面
     * @return true表示加载成功,false表示加载失败
     * @throws RenderException 加载异常
     */
    public boolean loadPage(int index) throws RenderException;

    /**
     * 在当前OFD中删除指定页面
     *
     * @param index 待删除页
     * @return true表示删除成功,false表示删除失败
     * @throws RenderException 删除异常
     */
    public boolean deletePage(int index) throws RenderException;

    /**
     * 获得当前页面信息内容
     *
     * @param index 待查询页码索引值
     * @return 页面信息对象
     */
    public Map<String, Object> pageInfo(int index);

    /**
     * 查询页面元素
     *
     * @param index 页码索引值
     * @param id    元素的唯一标识
     * @return OFDGraphUnit对象
     */
    public OFDGraphUnit findByID(int index, String id);

    /**
     * 列出页面元素
     *
     * @param index 页码索引值
     * @param type  元素类型
     * @return 页面上指定类型的所有元素，每一个元素均为一个OFDGraphUnit对象
     */
    public List<OFDGraphUnit> listGU(int index, int type);

    /**
     * 根据指定区域拾取文字
     *
     * @param index 页码索引值
     * @param sx    区域起始位置X
     * @param sy    区域起始位置Y
     * @param sw    区域宽度
     * @param sh    区域高度
     * @return 列表，每一行文字均为一个OFDTextLine对象
     */
    public List<OFDTextLine> select(int index, float sx, float sy, float sw, float sh);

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
    public byte[] renderPage(int index, float sx, float sy, float sw, float sh, float dpi) throws RenderException;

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
    public boolean renderPage(int index, File file, String type, float sx, float sy, float sw, float sh, float dpi)
            throws RenderException;

    /**
     * 关闭页面
     *
     * @param index 待关闭页码
     * @throws RenderException 关闭异常
     */
    public void releasePage(int index) throws RenderException;

    /**
     * 保存文档
     *
     * @param file 目标文件
     * @param flag 标志
     * @return true表示保存成功
     * @throws RenderException 保存异常
     */
    public boolean save(File file, int flag) throws RenderException;

    /**
     * 关闭文档
     *
     * @param flag 标志
     */
    public void close(int flag) throws RenderException;


    /**
     * 释放渲染器资源
     */
    public void dispose() throws RenderException;
}
