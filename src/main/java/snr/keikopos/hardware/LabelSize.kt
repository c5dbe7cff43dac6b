/*
 * Lists the supported label stocks. Each entry fixes the physical size, how many labels sit side
 * by side, the bitmap pixel size, how many characters of the name fit, and the font sizes for
 * name, code, price and store text. Lookups go by display label, falling back to 40 × 30, or by
 * exact millimetre size.
 */
package snr.keikopos.hardware

/**
 * Ukuran label yang didukung.
 *
 * [widthPx]/[heightPx] : actual resolution bitmap (based on est. 203 dpi = 8 dots/mm)
 * [maxNameChars] : maximum character before limit on product name text in the label
 */
enum class LabelSize(
        val label: String,
        val widthMm: Int,
        val heightMm: Int,
        val columnsPerRow: Int = 1,
        val widthPx: Int,
        val heightPx: Int,
        val maxNameChars: Int = 20,
        val nameFontSize: Int = 18,
        val codeFontSize: Int = 14,
        val priceFontSize: Int = 22,
        val storeFontSize: Int = 10,
) {
    /**
     * The three 33 × 19 entries differ only in columnsPerRow, so fromMm(33, 19) always returns
     * this single-column one.
     */
    SMALL_33x19("33 × 19 mm (Kecil)", 33, 19, 1, 264, 152, 24, 10, 9, 13, 8),
    SMALL_33x19_DOUBLE("33 × 19 mm (Double)", 33, 19, 2, 264, 152, 24, 10, 9, 13, 8),
    SMALL_33x19_TRIPLE("33 × 19 mm (Triple)", 33, 19, 3, 264, 152, 24, 10, 9, 13, 8),
    RETAIL_40x30("40 × 30 mm (Ritel)", 40, 30, 1, 320, 240, 18, 16, 12, 20, 9),
    STOCK_50x20("50 × 20 mm (Stok)", 50, 20, 1, 400, 160, 20, 16, 12, 18, 9),
    MEDIUM_50x30("50 × 30 mm (Medium)", 50, 30, 1, 400, 240, 22, 18, 14, 22, 10),
    LARGE_60x40("60 × 40 mm (Besar)", 60, 40, 1, 480, 320, 28, 20, 16, 26, 11);

    /**
     * Full strip width for a multi-column stock. For the triple 33 × 19 stock: 264 × 3 = 792 px
     * and 33 × 3 = 99 mm.
     */
    val totalWidthPx: Int get() = widthPx * columnsPerRow
    val totalWidthMm: Int get() = widthMm * columnsPerRow

    companion object {
        val DEFAULT = RETAIL_40x30
        fun fromLabel(label: String): LabelSize =
                entries.firstOrNull { it.label == label } ?: DEFAULT

        fun fromMm(widthMm: Int, heightMm: Int): LabelSize? {
            return entries.firstOrNull { it.widthMm == widthMm && it.heightMm == heightMm }
        }
    }
}
