/*
 * Lists the output formats a page image can be rendered to.
 */
package com.dorvador.ofd.custom.shzx;

/**
 * 图片转换格式
 *
 */
public enum ImageType {
    png, jpg, bmp;
}
