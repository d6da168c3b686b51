package com.google.qx_zxing.qrcode.b;

/**
 * 保存一对字节数组。
 */
final class a_2 {

    /**
     * 第一个字节数组
     */
    private final byte[] a;
    /**
     * 第二个字节数组
     */
    private final byte[] b;

    /**
     * Both arrays are stored as given, not copied, so later changes by the caller show through a()
     * and b().
     */
    a_2(byte[] first, byte[] second) {
        this.a = first;
        this.b = second;
    }

    /**
     * 获取第一个字节数组
     * @return 第一个字节数组
     */
    public byte[] a() {
        return a;
    }

    /**
     * 获取第二个字节数组
     * @return 第二个字节数组
     */
    public byte[] b() {
        return b;
    }
}
