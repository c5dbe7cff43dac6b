package snr.keikopos.models

/**
 * Rekap harian satu kasir ([userId]) pada [tanggal] (atau rentang; lihat `idRekap`): penjualan
 * dan rinciannya, piutang/hutang yang dibayar, pembelian, biaya, retur dan kas keluar/masuk,
 * masing-masing total dokumen, bagian tunai dan bagian non tunai. [totalCash] = [modalAwal] + uang
 * tunai masuk − uang tunai keluar; [selisih] = [setoran] − [totalCash].
 */
data class RSalesDailyUser(
    val id: String,
    val tanggal: String,
    val userId: String,
    val modalAwal: Double = 0.0,
    val totalSales: Double = 0.0,
    val totalSalesCash: Double = 0.0,
    val totalSalesNonCash: Double = 0.0,
    val totalSalesKredit: Double = 0.0,
    val totalPiutang: Double = 0.0,
    val piutangCash: Double = 0.0,
    val piutangNonCash: Double = 0.0,
    val totalReturBeli: Double = 0.0,
    val returBeliCash: Double = 0.0,
    val returBeliNonCash: Double = 0.0,
    val totalBeli: Double = 0.0,
    val beliCash: Double = 0.0,
    val beliNonCash: Double = 0.0,
    val totalHutang: Double = 0.0,
    val hutangCash: Double = 0.0,
    val hutangNonCash: Double = 0.0,
    val totalBiaya: Double = 0.0,
    val biayaCash: Double = 0.0,
    val biayaNonCash: Double = 0.0,
    val totalReturJual: Double = 0.0,
    val returJualCash: Double = 0.0,
    val returJualNonCash: Double = 0.0,
    val kasKeluarCash: Double = 0.0,
    val kasMasukCash: Double = 0.0,
    val totalCash: Double = 0.0,
    val totalNonCash: Double = 0.0,
    val setoran: Double = 0.0,
    val selisih: Double = 0.0,
    val duplikasi: Boolean = false,
)
