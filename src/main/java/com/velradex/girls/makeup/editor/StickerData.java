package com.velradex.girls.makeup.editor;

/**
 * Drawable ids of the sticker sets, in the tab order of {@link StickersActivity}.
 */
public class StickerData {

    /**
     * One row per set, in tab order; the set index passed to getStickerIds is the row index.
     * Adding a tab means adding a row here at the same position.
     */
    private static final int[][] STICKER_SETS = {
            // Hair styles
            {R.drawable.sticker_1_1, R.drawable.sticker_1_2, R.drawable.sticker_1_3},
            // Eye brows
            {R.drawable.sticker_2_1, R.drawable.sticker_2_2, R.drawable.sticker_2_3},
            // Eye lashes
            {R.drawable.sticker_3_1, R.drawable.sticker_3_2, R.drawable.sticker_3_3},
            // Lips
            {R.drawable.sticker_4_1, R.drawable.sticker_4_2, R.drawable.sticker_4_3},
            // Eye lenses
            {R.drawable.sticker_5_1, R.drawable.sticker_5_2, R.drawable.sticker_5_3},
            // Specs
            {R.drawable.sticker_6_1, R.drawable.sticker_6_2, R.drawable.sticker_6_3},
            // Flower crowns
            {R.drawable.sticker_7_1, R.drawable.sticker_7_2, R.drawable.sticker_7_3},
            // Crowns
            {R.drawable.sticker_8_1, R.drawable.sticker_8_2, R.drawable.sticker_8_3},
            // Necklaces
            {R.drawable.sticker_9_1, R.drawable.sticker_9_2, R.drawable.sticker_9_3},
            // Bindis
            {R.drawable.sticker_10_1, R.drawable.sticker_10_2, R.drawable.sticker_10_3},
            // Earrings
            {R.drawable.sticker_11_1, R.drawable.sticker_11_2, R.drawable.sticker_11_3},
            // Nose rings
            {R.drawable.sticker_12_1, R.drawable.sticker_12_2, R.drawable.sticker_12_3},
            // Tattoos
            {R.drawable.sticker_13_1, R.drawable.sticker_13_2, R.drawable.sticker_13_3},
    };

    /**
     * The ids of one set, or null if there is no set at that index.
     */
    public static int[] getStickerIds(int set) {
        // Returns null, not an exception, for an index out of range, so callers must check. A
        // valid index returns the table's own array, not a copy.
        if (set < 0 || set >= STICKER_SETS.length) {
            return null;
        }
        return STICKER_SETS[set];
    }
}
