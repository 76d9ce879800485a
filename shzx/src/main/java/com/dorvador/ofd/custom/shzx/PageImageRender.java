/*
 * Gives RenderHelper.renderPageAt the settings for rendering one page to an image file: a fixed
 * pixel width, an output format name and a target file. It accepts every page and asks for image
 * output but not text. It gives no output stream, so the image goes to the file. The height it is
 * told and all text callbacks are ignored.
 */
package com.dorvador.ofd.custom.shzx;

import com.dorvador.ofd.render.awt.Color;
import com.dorvador.ofd.render.util.RenderHelper;

import java.io.File;
import java.io.OutputStream;

/**
 * 将页面渲染为图像
 */
public class PageImageRender implements RenderHelper.PageRender {

    private int width;
    private File out;
    private String type;

    /**
     * 初始化图片渲染设置
     *
     * @param width 渲染宽度
     * @param out 输出文件
     * @param type 图片输出格式
     */
    public PageImageRender(int width, File out, String type) {
        this.width = width;
        this.out = out;
        this.type = type;
    }

    @Override
    public boolean beginPage(int index) {
        // Returns true for any page index, so no page is skipped.
        return true;
    }

    @Override
    public int getRenderWidth() {
        return width;
    }

    @Override
    public void setRenderHeight(int height) {
    }

    @Override
    public boolean isRenderImage() {
        return true;
    }

    @Override
    public String getImageType() {
        return type;
    }

    @Override
    public File getImageOutputFile() {
        return out;
    }

    @Override
    public OutputStream getImageOutputStream() {
        return null;
    }

    @Override
    public boolean isRenderText() {
        return false;
    }

    @Override
    public void beginText(String fontName, float fontSize, int weight, boolean italic, Color fontColor, float x, float y) {
    }

    @Override
    public void setChar(String c, float x, float y) {
    }

    @Override
    public void endText() {
    }

    @Override
    public void endPage() {
    }
}
