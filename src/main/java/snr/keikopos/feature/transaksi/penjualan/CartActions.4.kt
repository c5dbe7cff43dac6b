package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.v_BarangModel

// Functions that add several items to the cart, with prices taken from the customer's price rules or from a given price.

suspend fun PenjualanViewModel.addMultipleBarangs(items: Map<String, Pair<v_BarangModel, Double>>) {
    // -1.0 marks "no given price", so the customer's best price is used
    val converted = items.mapValues { (_, value) -> Triple(value.first, value.second, -1.0) }
    // The -1.0 marker fails the positive check, so every item here gets the customer's best price.
    addMultipleBarangsCore(converted) { barang, multiPrices, override ->
        if (override != null && override > 0.0) override
        else getBestPriceForCustomer(barang, multiPrices)
    }
}

suspend fun PenjualanViewModel.addMultipleBarangsWithHarga(
    items: Map<String, Triple<v_BarangModel, Double, Double>>
) {
    // Customer rules are ignored; a null or negative given price becomes 0.0.
    addMultipleBarangsCore(items) { _, _, customHarga ->
        customHarga?.coerceAtLeast(0.0) ?: 0.0
    }
}
