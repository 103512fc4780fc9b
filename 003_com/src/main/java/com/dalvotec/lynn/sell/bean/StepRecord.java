package com.dalvotec.lynn.sell.bean;

/**
 * All three sizes start at 0 and can only be written from outside; the getters are private.
 */
public final class Dimensions {

    private int width = 0;
    private int height = 0;
    private int depth = 0;

    /**
     * @return 宽
     */
    private int getWidth() {
        return width;
    }

    /**
     * 设置宽
     * @param width 宽
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    /**
     * @return 长
     */
    private int getHeight() {
        // The height field is read and written here under the label 长.
        return height;
    }

    /**
     * 设置长
     * @param height 长
     */
    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return 高
     */
    private int getDepth() {
        return depth;
    }

    /**
     * 设置高
     * @param depth 高
     */
    public final void setDepth(int depth) {
        this.depth = depth;
    }
}
