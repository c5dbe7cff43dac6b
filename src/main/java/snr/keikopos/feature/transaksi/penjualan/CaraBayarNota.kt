package snr.keikopos.feature.transaksi.penjualan

/** Cara bayar nota untuk label riwayat. */
enum class CaraBayarNota(val label: String) {
    TUNAI("Tunai"), DEBET_QRIS("Debet/QRIS"), KARTU_KREDIT("Kartu Kredit"), POINT("Point"),
    MIX("Campuran"), PIUTANG("Piutang"), BG("BG"),
}

