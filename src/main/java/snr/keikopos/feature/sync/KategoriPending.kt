/*
 * Enumerates ten fixed categories, each paired with a display label string, in declaration order.
 */
package snr.keikopos.feature.sync

enum class KategoriPending(val label: String) {
    PENJUALAN("Penjualan"),
    PEMBELIAN("Pembelian"),
    RETUR("Retur"),
    KAS_JURNAL("Kas & Jurnal"),
    STOK("Stok"),
    PRODUKSI("Produksi"),
    RESTO("Resto"),
    SERVIS("Servis"),
    MASTER("Master"),
    LAINNYA("Lainnya"),
}
