package com.google.qx_zxing.qrcode.b;

/**
 * 二维码单元矩阵，按 [y][x] 保存每个单元的值。
 */
final class b {

    /**
     * 单元数组，第一维是行（y），第二维是列（x）
     */
    private final byte[][] bytes;
    /**
     * 宽度（列数）
     */
    private final int width;
    /**
     * 高度（行数）
     */
    private final int height;

    b(int width, int height) {
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    /**
     * 获取高度
     * @return 行数
     */
    int a() {
        return height;
    }

    /**
     * 获取宽度
     * @return 列数
     */
    int b() {
        return width;
    }

    /**
     * 获取单元数组
     * @return 按 [y][x] 索引的数组
     */
    byte[][] c() {
        return bytes;
    }
}
