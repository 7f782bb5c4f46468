/*
 * Pairs two int arrays with named positions, so callers select an element by index constant.
 */
package app.ids.core;

public final class CoreAttrIds {
    // Indices into idList
    public static final int indexB = 0;
    public static final int indexC = 1;
    // Indices into styleableIdList
    public static final int indexE = 0;
    public static final int indexF = 1;
    public static final int indexG = 2;
    public static final int indexH = 3;
    public static final int indexI = 4;
    public static final int indexJ = 5;
    public static final int indexK = 6;

    public static final int[] idList = {0x7f030230, 0x7f030474};
    /**
     * Seven entries, so indexE through indexK cover positions 0 to 6 exactly; for example, indexK
     * = 6 reads 0x7f03027a.
     */
    public static final int[] styleableIdList = {0x010100b3, 0x7f03023a, 0x7f03023b, 0x7f03023c, 0x7f03026c, 0x7f030279, 0x7f03027a};
}
