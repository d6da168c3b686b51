/*
 * Shows lowercase a to z as uppercase while the text itself stays unchanged; the parent class
 * swaps each character of getOriginal for the one at the same index in getReplacement, so the two
 * arrays must stay equal in length and aligned.
 */
package com.evvanor.utils.expand;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框显示时把小写字母转成大写
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
