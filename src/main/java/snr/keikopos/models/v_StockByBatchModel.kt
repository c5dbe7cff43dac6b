package snr.keikopos.models

/** Stok batch satu barang (jumlah semua batchnya) dengan harga jualnya, untuk kartu pencarian barang. */
data class v_StockByBatchModel(
    val stok: Double = 0.0,
    val harga_jual: Double? = null,
)
