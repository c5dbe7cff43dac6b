package snr.keikopos.models

/** Angka dashboard satu rentang tanggal: [totalSales] nilai penjualan yang berlaku. */
data class DashboardModel(val totalSales: Double)
