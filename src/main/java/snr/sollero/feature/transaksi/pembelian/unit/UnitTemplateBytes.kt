package snr.sollero.feature.transaksi.pembelian.unit

import java.util.Base64

/**
 * Template unit built-in dalam bentuk base64.
 */
object UnitTemplateBytes {
    /**
     * Placeholder B64 (kosong).
     *
     * Jika nanti ingin menaruh template built-in yang fixed, paste base64 .xlsx ke sini.
     */
    private const val TEMPLATE_B64: String = ""

    /**
     * Decoding an empty string yields an empty array, so callers get zero bytes rather than a
     * workbook until the constant is filled.
     */
    fun decode(): ByteArray = Base64.getDecoder().decode(TEMPLATE_B64)
}
