/*
 * Wraps one OFD file, opened at construction, to report page count, page pixel size and page text,
 * to render a page to an image file, and to write a new file holding chosen pages. Every query
 * reads the document held since construction. pageSize and pageText check the index against
 * pageCount first, and renderPage uses pageSize for the render width. Call close when done.
 */
package com.dorvador.ofd.custom.shzx;

import com.dorvador.ofd.render.OFDocument;
import com.dorvador.ofd.render.RenderException;
import com.dorvador.ofd.render.model.OFDGraphUnit;
import com.dorvador.ofd.render.model.gu.OFDText;
import com.dorvador.ofd.render.util.RenderHelper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * OFD文件操作
 *
 */
public class OFDOperator implements Closeable {

    /**
     * Kept so extract can reopen the source apart from the held document.
     */
    private File ofd;
    /**
     * Resolution pageSize uses to turn page millimetres into pixels.
     */
    private int dpi;
    private OFDocument document;

    /**
     * 初始化方法
     *
     * @param ofd ofd文件
     */
    public OFDOperator(File ofd) throws IOException {
        this(ofd, 96);
    }

    /**
     * 初始化方法
     *
     * @param ofd 文件
     * @param dpi 图片分辨率
     */
    public OFDOperator(File ofd, int dpi) throws IOException {
        this.ofd = ofd;
        this.dpi = dpi;
        // Opening here makes a broken file fail construction with IOException instead of failing
        // in later calls.
        open();
    }

    /**
     * 打开文件读取内容
     *
     * @throws IOException IO 异常，文件损坏
     */
    private void open() throws IOException {
        try {
            this.document = OFDocument.open(ofd);
        } catch (RenderException e) {
            throw new IOException(e);
        }
    }

    /**
     * 获取页数
     *
     * @return 页数
     */
    public int pageCount() {
        return document.getPageCount();
    }

    /**
     * 获取指定页面大小的像素值
     *
     * @param index 页码（范围0到 pageCount()-1)
     * @return 返回指定页面的宽高像素值
     */
    public int[] pageSize(int index) {
        // Valid indices run from 0 to pageCount()-1, so with 3 pages both 3 and -1 throw.
        if (index < 0 || index > pageCount() - 1) {
            throw new IndexOutOfBoundsException("Page index out of bounds");
        }
        //mm
        float[] size = document.getPageAt(index).size();
        int[] ret = new int[2];
        //像素
        ret[0] = Math.round(RenderHelper.mm2px(size[0], dpi));
        ret[1] = Math.round(RenderHelper.mm2px(size[1], dpi));
        return ret;
    }

    /**
     * 提取指定页的文本内容，各文本块依次直接拼接
     *
     * @param index 页码（范围0到 pageCount()-1)
     * @return 指定页的文本内容
     */
    public String pageText(int index) {
        if (index < 0 || index > pageCount() - 1) {
            throw new IndexOutOfBoundsException("Page index out of bounds");
        }
        OFDocument.OFDPage page = document.getPageAt(index);
        // Only text units are listed, so the cast below holds. The pieces are joined with no
        // separator, so "ab" and "c" give "abc".
        List<OFDGraphUnit> gus = page.list(OFDGraphUnit.TYPE_TEXT);
        StringBuilder sb = new StringBuilder();
        for (OFDGraphUnit gu : gus) {
            OFDText text = (OFDText) gu;
            sb.append(text.getText());
        }
        return sb.toString();
    }

    /**
     * 渲染指定页为图片
     *
     * @param index 页码（范围0到 pageCount()-1)
     * @param image 输出文件
     * @param type  输出格式
     */
    public void renderPage(int index, File image, ImageType type) throws IOException {
        File dir = image.getParentFile();
        if (dir != null && !dir.exists()) {
            // Missing parent directories are created so the image file can be written.
            dir.mkdirs();
        }
        try {
            int[] size = pageSize(index);
            // Only the width reaches the renderer, and PageImageRender ignores the height it is
            // later told.
            RenderHelper.renderPageAt(document, index, new PageImageRender(size[0], image, type.toString()));
        } catch (RenderException e) {
            throw new IOException(e);
        }
    }

    /**
     * 截取新的OFD文件
     *
     * @param out 新OFD文件
     * @param index 截取的页码（范围0到 pageCount()-1)
     */
    public void extract(File out, int... index) throws IOException {
        if (index == null || index.length == 0) {
            throw new NullPointerException("Need index");
        }
        OFDocument doc = null;
        try {
            // The set drops duplicates. Kept pages stay in source order whatever order was
            // requested.
            Set<Integer> set = new LinkedHashSet<>(index.length);
            for (int i : index) {
                set.add(i);
            }
            // A separate document is opened from the file, so deletions happen on it and not on
            // the held one.
            doc = OFDocument.open(ofd);
            // Indices outside the set, including out-of-range ones, never match. Walking downward
            // keeps index i naming its original page even if a deletion shifts later pages.
            for (int i = doc.getPageCount() - 1; i >= 0; i--) {
                if (!set.contains(i)) {
                    doc.getPageAt(i).delete();
                }
            }
            doc.saveAs(out);
        } catch (RenderException e) {
            throw new IOException(e);
        } finally {
            // Closed quietly whether saving succeeded or failed.
            IOUtils.closeQuietly(doc);
        }
    }

    @Override
    public void close() {
        IOUtils.closeQuietly(document);
    }
}
