package snr.keikopos.feature.transaksi.resto

/** Cetak order [items] meja [mejaNomor] ke printer dapur setelan. */
expect fun printKitchenOrder(
    items: List<CartItem>,
    mejaNomor: String?,
    tipeOrder: String,
    namaPelayan: String
)
