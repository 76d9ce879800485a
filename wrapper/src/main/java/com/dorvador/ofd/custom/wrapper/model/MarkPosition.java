package com.dorvador.ofd.custom.wrapper.model;

import com.dorvador.ofd.custom.wrapper.Const;

/**
 * Mutable and chainable: the setters return this, so options can be set in one expression after
 * construction.
 */
public class MarkPosition {

    public static enum Type {
        Location, Size
    }

    /**
     * Coordinates and sizes stay 0 when a constructor does not set them.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * page index, start from 0, default: new int[0] for all pages
     */
    private int[] index;
    /**
     * logic pages
     */
    private Pair<Integer, Integer>[] pages;

    /**
     * of mark object, for preset
     */
    @Deprecated
    private boolean isPattern;

    /**
     * of op pattern, for preset
     */
    private String target;

    /**
     * default all pages
     */
    public static final int[] INDEX_ALL = new int[0];

    /**
     * position of X axle relative to the origin
     */
    private Const.XAlign xAlign = Const.XAlign.Absolute;
    /**
     * position of Y axle relative to the origin
     */
    private Const.YAlign yAlign = Const.YAlign.Absolute;
    /**
     * 重复时相邻水印的水平间距（单位：毫米）
     */
    private int xStep;
    /**
     * 重复时相邻水印的垂直间距（单位：毫米）
     */
    private int yStep = 0;
    /**
     * 是否铺底
     */
    private boolean tile = false;
    /**
     * 旋转角度
     */
    private int rotate = 0;
    /**
     * 使用信纸时可以设置 top/right/bottom/left 的边距。建议优先通过 align 调整而不是 margin，只在最后微调。
     */
    private float[] margin;
    /**
     * 当前印章为页面对象
     */
    private boolean asPageObject;

    /**
     * Only the page index is set; x, y, width and height stay 0.
     */
    public MarkPosition(int[] index) {
        this.index = index;
    }

    /**
     * @param index
     * @deprecated pattern 类型已经可以用 target 代替
     */
    @Deprecated
    public MarkPosition(int[] index, Const.PatternType type) {
        this.index = index;
        isPattern = true;
        // Size comes from the pattern only when it supplies exactly two values, width then height.
        // Otherwise both stay 0.
        if (type.value() != null && type.value().length == 2) {
            width = type.value()[0];
            height = type.value()[1];
        }
    }

    /**
     * size of main
     *
     * @param width  mm
     * @param height mm
     * @param index
     */
    public MarkPosition(float width, float height, int[] index) {
        this(width, height, Type.Size, index);
    }

    /**
     * position and size
     *
     * @param x      mm
     * @param y      mm
     * @param width  mm
     * @param height mm
     * @param index
     */
    public MarkPosition(float x, float y, float width, float height, int[] index) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.index = index;
    }

    /**
     * position or size
     *
     * @param p1
     * @param p2
     * @param type
     * @param index
     */
    public MarkPosition(float p1, float p2, Type type, int[] index) {
        // Location is also the fallback branch, and a null type throws NullPointerException at the
        // switch.
        switch (type) {
            case Size:
                this.width = p1;
                this.height = p2;
                break;
            case Location:
            default:
                this.x = p1;
                this.y = p2;
                break;
        }
        this.index = index;
    }

    /**
     * position, size and logic pages
     * origin: page point(0,0). the default main path: page 0
     *
     * @param x     mm
     * @param y     mm
     * @param pages logic pages, before index
     */
    public MarkPosition(float x, float y, float width, float height, Pair<Integer, Integer>... pages) {
        // Index stays null here rather than INDEX_ALL; only the logic pages are set.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.pages = pages;
    }

    /**
     * position, size and logic pages
     * origin: page point(0,0). the default main path: page 0
     *
     * @param x     mm
     * @param y     mm
     * @param index page index, start from 0
     * @param pages logic pages, before index
     */
    public MarkPosition(float x, float y, float width, float height, int[] index, Pair<Integer, Integer>... pages) {
        // Both index and pages are kept, and neither is checked against the other.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.index = index;
        this.pages = pages;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Returns the stored array, not a copy, so changes made through it affect this position.
     */
    public int[] getIndex() {
        return index;
    }

    public Pair<Integer, Integer>[] getPages() {
        return pages;
    }

    /**
     * @deprecated pattern 类型已经可以用 target 代替
     */
    @Deprecated
    public boolean isPattern() {
        return isPattern;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Const.XAlign getxAlign() {
        return xAlign;
    }

    public MarkPosition setxAlign(Const.XAlign xAlign) {
        this.xAlign = xAlign;
        return this;
    }

    public Const.YAlign getyAlign() {
        return yAlign;
    }

    public MarkPosition setyAlign(Const.YAlign yAlign) {
        this.yAlign = yAlign;
        return this;
    }

    public Integer getxStep() {
        // A zero or negative step means unset and is reported as null, e.g. setxStep(0) gives
        // null.
        return xStep <= 0 ? null : xStep;
    }

    public MarkPosition setxStep(int xStep) {
        this.xStep = xStep;
        return this;
    }

    public Integer getyStep() {
        return yStep <= 0 ? null : yStep;
    }

    public MarkPosition setyStep(int yStep) {
        this.yStep = yStep;
        return this;
    }

    public boolean isTile() {
        return tile;
    }

    public MarkPosition setTile(boolean tile) {
        this.tile = tile;
        return this;
    }

    public Integer getRotate() {
        // Rotation follows the same rule: 0 or any negative angle returns null, so -90 is reported
        // as unset.
        return rotate <= 0 ? null : rotate;
    }

    public MarkPosition setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    public MarkPosition setMargin(float left, float top, float right, float bottom) {
        // The array order is left, top, right, bottom, matching the parameters.
        this.margin = new float[]{left, top, right, bottom};
        return this;
    }

    public float[] getMargin() {
        return margin;
    }

    public boolean isAsPageObject() {
        return asPageObject;
    }

    /**
     * @param asPageObject 使电子印章成为页面对象
     */
    public MarkPosition setAsPageObject(boolean asPageObject) {
        this.asPageObject = asPageObject;
        return this;
    }
}
