/*
 * Encodes touch targets as integers offset by one, so that 0 means none. The companion helpers map
 * a value back to its entry by ordinal.
 */
package app.util

/**
 * What a touch on the crop polygon holds, kept by its callers as an Int: 1 + ordinal, with 0 for
 * "none found". The digit that ends a corner's or an edge's name is its index in the polygon, and
 * x and y say on which side of the view a corner lies (0 or 1). The magnifier takes the first
 * three as its places, NONE being its starting place at the top-left.
 */
enum class CropCorners(val x: Int, val y: Int) {
    NONE(0, 0),
    CORNER_0(0, 1),
    CORNER_1(1, 1),
    CORNER_2(1, 0),
    CORNER_3(0, 0),
    /**
     * Each edge shares the x and y of the corner with the same index.
     */
    EDGE_0(0, 1),
    EDGE_1(1, 1),
    EDGE_2(1, 0),
    EDGE_3(0, 0);

    companion object {
        /** The first [count] values. */
        @JvmStatic
        fun values(count: Int): IntArray = IntArray(count) { it + 1 }

        @JvmStatic
        fun ordinal(value: Int): Int = value - 1

        /** 0 for NONE, 1 to 4 for the corners, 5 to 8 for the edges. */
        @JvmStatic
        fun cornerType(value: Int): Int = ordinal(value)

        @JvmStatic
        fun x(value: Int): Int = entries[ordinal(value)].x

        @JvmStatic
        fun y(value: Int): Int = entries[ordinal(value)].y

        @JvmStatic
        fun nameOf(value: Int): String = entries[ordinal(value)].name

        /**
         * For example, "EDGE_1" has ordinal 6 and gives 7. An unknown name makes valueOf throw
         * IllegalArgumentException.
         */
        @JvmStatic
        fun fromName(name: String): Int = valueOf(name).ordinal + 1

        @JvmStatic
        fun builder(text: String): StringBuilder = StringBuilder(text)
    }
}
