package snr.keikopos.feature.transaksi.transfer_stock

/** Input field that should receive focus on the transfer stock screen. */
enum class FocusTarget {
    /**
     * Default when no field should take focus; the other entries name the fields that can receive
     * it.
     */
    None,
    Kode,
    Satuan,
    Qty
}
