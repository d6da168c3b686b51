/*
 * Scores a QR code matrix under four penalty rules and tells which cells a numbered mask pattern
 * flips. Cells hold 1 for dark; rules 1 and 2 only compare cells for equality, while rules 3 and 4
 * treat anything but 1 as light. Every rule method only reads the matrix and returns a score of
 * zero or more, and rule 3 is the only user of the two private isWhite helpers.
 */
package com.google.qx_zxing.qrcode.b;

import com.google.zxing.qrcode.encoder.ByteMatrix;

/**
 * <p>计算二维码矩阵在各条惩罚规则下的惩罚分值，并判断掩码图案下某个单元是否需要翻转。
 *
 */
final class MaskUtil {

    /**
     * Sum of rule 1 over both scan directions; the two calls differ only in the horizontal flag.
     */
    static int applyMaskPenaltyRule1(ByteMatrix matrix) {
        // Each direction is scanned on its own, so one cell can belong to a horizontal run and a
        // vertical run and score in both.
        return applyMaskPenaltyRule1Internal(matrix, true)
                + applyMaskPenaltyRule1Internal(matrix, false);
    }

    /**
     * 按行或按列查找连续相同颜色的块并计算惩罚值（规则1）。
     *
     * @param horizontal 按行查找时为true；按列查找时为false
     * @return 给定矩阵的惩罚值
     */
    private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix,
                                                    boolean horizontal) {
        int numPenalties = 0;
        int maxX;
        int maxY;
        // The outer loop runs maxY times and the inner loop maxX times, so horizontal reads
        // array[i][j] and vertical reads array[j][i].
        if (horizontal) {
            maxX = matrix.getWidth();
            maxY = matrix.getHeight();
        } else {
            maxX = matrix.getHeight();
            maxY = matrix.getWidth();
        }

        // The array is indexed [row][column]: its first index runs to getHeight and its second to
        // getWidth, as the loops below assume.
        byte[][] array = matrix.getArray();

        // 为每一个行遍历
        for (int i = 0; i < maxY; i++) {
            // The run count starts afresh for each line, so a run never carries over from the end
            // of one row or column to the next.
            int numSameBitCells = 0;
            // Starting at -1 makes the first cell open a new run, as long as no cell holds -1.
            byte prevBit = -1;
            //遍历每一列
            for (int j = 0; j < maxX; j++) {
                byte bit;
                if (horizontal) {
                    bit = array[i][j];
                } else {
                    bit = array[j][i];
                }
                // For the row 1 1 1 1 1 0, the count reaches 5 on the fifth cell, and the
                // differing sixth cell closes the run for 3 points.
                if (bit == prevBit) {
                    numSameBitCells++;
                } else {
                    // 一段连续相同的块结束，长度达到5时计入惩罚
                    if (numSameBitCells >= 5) {
                        // A run of 5 scores 3 and each extra cell adds 1, so a run of 7 scores 3 +
                        // 2 = 5.
                        numPenalties += 3 + (numSameBitCells - 5);
                    }
                    numSameBitCells = 1;  //从这个新的块重新开始计数
                    prevBit = bit;
                }
            }
            // 处理延伸到行/列末尾的块
            if (numSameBitCells >= 5) {
                // Without this check a run that reaches the last cell would never be scored.
                numPenalties += 3 + (numSameBitCells - 5);
            }
        }
        return numPenalties;
    }

    /**
     * @param maskPattern 掩码图案编号
     * @param x 单元的“列”索引
     * @param y 单元的“行”索引
     * @return 该掩码图案下此单元需要翻转时为true
     */
    static boolean getDataMaskBit(int maskPattern, int x, int y) {
        // Each case gives true for the cells the pattern flips; x is the column and y the row.
        boolean invert;
        // Valid patterns are 0 to 7; any other value throws IllegalArgumentException.
        switch (maskPattern) {
            // Pattern 0 is a checkerboard: (0,0) and (1,1) flip, (1,0) does not.
            case 0:
                invert = ((y + x) & 1) == 0;
                break;
            // Pattern 1 flips whole even rows.
            case 1:
                invert = (y & 1) == 0;
                break;
            // Pattern 2 flips columns 0, 3, 6 and so on.
            case 2:
                invert = x % 3 == 0;
                break;
            case 3:
                invert = (y + x) % 3 == 0;
                break;
            // Integer division groups cells into blocks 3 columns wide and 2 rows high; x=4, y=1
            // gives 1 + 0 = 1, odd, so no flip.
            case 4:
                invert = ((y / 2 + x / 3) & 1) == 0;
                break;
            // For pattern 5 both terms are zero or more, so a cell flips only when x*y is a
            // multiple of 6; x=2, y=3 gives 0 + 0 and flips, x=1, y=1 gives 1 + 1 and does not.
            case 5:
                // y * x % 3 groups as (y * x) % 3, and % binds tighter than +.
                invert = ((y * x) & 1) + y * x % 3 == 0;
                break;
            // Pattern 6 takes the parity of the same sum: x=1, y=1 gives 2, even, so it flips.
            case 6:
                invert = ((((y * x) & 1) + y * x % 3) & 1) == 0;
                break;
            // Pattern 7: x=0, y=0 gives 0 and flips; x=1, y=2 gives 2 + 1 = 3, odd, so no flip.
            case 7:
                invert = ((y * x % 3 + ((y + x) & 1)) & 1) == 0;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " +
                        maskPattern);
        }
        return invert;
    }

    /**
     * 检查一行中给定范围内是否没有值为1的字节。
     *
     * @param array 要检查的字节数组
     * @param from 起始索引（含）
     * @param to 结束索引（不含）
     * @return 范围内没有字节等于1时为true，否则为false
     */
    private static boolean isWhiteHorizontal(byte[] array, int from, int to) {
        // Bounds are clamped, so cells of the range outside the row count as empty. A range wholly
        // outside, such as -4 to 0, returns true.
        from = Math.max(from, 0);
        to = Math.min(to, array.length);
        // Only the value 1 counts as dark here; 0 or any other value passes as light.
        for (int i = from; i < to; i++) {
            if (array[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查某一列中给定行范围内是否没有值为1的字节。
     *
     * @param array 要检查的二维字节数组
     * @param column 要检查的列索引
     * @param from 起始行索引（含）
     * @param to 结束行索引（不含）
     * @return 范围内没有字节等于1时为true，否则为false
     */
    private static boolean isWhiteVertical(byte[][] array,
                                           int column,
                                           int from,
                                           int to) {
        // Only the rows are clamped; column must be a valid index in every checked row.
        from = Math.max(from, 0);
        to = Math.min(to, array.length);
        for (int i = from; i < to; i++) {
            if (array[i][column] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 惩罚规则2：统计颜色相同的2x2方块数。
     * @param matrix 用于计算惩罚的矩阵
     * @return 惩罚值
     */
    static int applyMaskPenaltyRule2(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        // Both loops stop one short so the x + 1 and y + 1 neighbours stay in range. Overlapping
        // blocks each count: a 3x3 area of one colour gives 4 blocks, so 12 points.
        for (int y = 0; y < height - 1; y++) {
            byte[] arrayY = array[y];
            for (int x = 0; x < width - 1; x++) {
                byte value = arrayY[x];
                // Values are compared with each other, not with 1, so four light cells score the
                // same as four dark ones.
                if (value == arrayY[x + 1] && value == array[y + 1][x] &&
                        value == array[y + 1][x + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    /**
     * 惩罚规则3：统计1:1:3:1:1图案且一侧有4个空白单元的出现次数。
     * @param matrix 用于计算惩罚的矩阵
     * @return 惩罚值
     */
    static int applyMaskPenaltyRule3(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The horizontal check below needs x + 6 < width so the seven cells dark, light,
                // dark, dark, dark, light, dark stay in the row, while the four light cells before
                // or after may lie past the edge; at x = 0 the range -4 to 0 clamps to nothing and
                // passes, so a pattern at the row's start always scores.
                byte[] arrayY = array[y];
                // 水平方向查找
                if (x + 6 < width &&
                        arrayY[x] == 1 &&
                        arrayY[x + 1] == 0 &&
                        arrayY[x + 2] == 1 &&
                        arrayY[x + 3] == 1 &&
                        arrayY[x + 4] == 1 &&
                        arrayY[x + 5] == 0 &&
                        arrayY[x + 6] == 1 &&
                        (isWhiteHorizontal(arrayY, x - 4, x) ||
                                isWhiteHorizontal(arrayY, x + 7, x + 11))) {
                    // A pattern with light space on both sides still scores once, since || stops
                    // at the first true check; each start cell is tested on its own, so
                    // overlapping patterns each score.
                    penalty++;
                }
                // 垂直方向查找
                if (y + 6 < height &&
                        array[y][x] == 1 &&
                        array[y + 1][x] == 0 &&
                        array[y + 2][x] == 1 &&
                        array[y + 3][x] == 1 &&
                        array[y + 4][x] == 1 &&
                        array[y + 5][x] == 0 &&
                        array[y + 6][x] == 1 &&
                        (isWhiteVertical(array, x, y - 4, y) ||
                                isWhiteVertical(array, x, y + 7, y + 11))) {
                    // The vertical check mirrors the horizontal one down column x, with y + 6 <
                    // height keeping it inside and y - 4 clamped at the top; one start cell can
                    // score once per direction.
                    penalty++;
                }
            }
        }
        // Each match, horizontal or vertical, scores 40.
        return penalty * 40;
    }

    /**
     * 惩罚规则4：深色与浅色单元的平衡
     * @param matrix 用于计算惩罚的矩阵
     * @return 基于明暗平衡的惩罚值
     */
    static int applyMaskPenaltyRule4(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int numDarkCells = 0;
        for (int y = 0; y < height; y++) {
            byte[] arrayY = array[y];
            for (int x = 0; x < width; x++) {
                // Only the value 1 counts as dark, as in the rule 3 helpers.
                if (arrayY[x] == 1) {
                    numDarkCells++;
                }
            }
        }
        int numTotalCells = matrix.getHeight() * matrix.getWidth();
        // Example: 441 cells with 260 dark gives |520 - 441| * 10 / 441 = 1, so 10 points. Integer
        // division rounds down, so a dark share within 5% of half scores 0. A matrix with zero
        // cells divides by zero here.
        int fivePercentVariances = Math.abs(numDarkCells * 2 - numTotalCells) * 10 / numTotalCells;
        // Each step of 5% away from half dark costs 10 points; an all-dark matrix gives |2N - N| *
        // 10 / N = 10 steps, so 100 points.
        return fivePercentVariances * 10;
    }
}
