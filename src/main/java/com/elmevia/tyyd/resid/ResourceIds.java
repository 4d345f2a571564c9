/*
 * Holds two fixed integer arrays, three entries in iconIds and five in drawableIds. Making them
 * final fixes the array references, but the entries themselves can still be reassigned.
 */
package com.elmevia.tyyd.resid;

public final class ResourceIds {
    public static final int[] iconIds = new int[]{
            2130771968,
            2130771969,
            2130771970
    };
    public static final int[] drawableIds = new int[]{
            2130771971,
            2130771972,
            2130771973,
            2130771974,
            2130771975
    };
}
