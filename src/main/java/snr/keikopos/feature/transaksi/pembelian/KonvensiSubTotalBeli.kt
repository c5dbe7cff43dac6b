package snr.keikopos.feature.transaksi.pembelian

/**
 * Konvensi penyimpanan subTotal baris pembelian.
 */
enum class KonvensiSubTotalBeli {
    /**
     * subTotal holds hpp × qty before discount, matching KolomBeli.
     */
    BRUTO,

    NETTO_LEGACY,
}
