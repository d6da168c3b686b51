/*
 * Holds two byte arrays in final fields and hands back the very same arrays, so the pair itself
 * never changes while the bytes inside can still be written by anyone holding them. The class is
 * final and package-private, so only code in this package makes or reads pairs.
 */
package com.google.qx_zxing.qrcode.b;

/**
 * 保存一对字节数组。
 */
final class BlockPair {

    /**
     * 第一个字节数组
     */
    private final byte[] first;
    /**
     * 第二个字节数组
     */
    private final byte[] second;

    /**
     * Both arrays are stored as given, not copied, so later changes by the caller show through
     * getFirst() and getSecond().
     */
    BlockPair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    /**
     * 获取第一个字节数组
     * @return 第一个字节数组
     */
    public byte[] getFirst() {
        return first;
    }

    /**
     * 获取第二个字节数组
     * @return 第二个字节数组
     */
    public byte[] getSecond() {
        return second;
    }
}
