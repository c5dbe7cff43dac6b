package snr.keikopos.shared.repository

/** Tanggal jatuh pada periode yang sudah ditutup (tutup buku); jurnalnya tidak boleh berubah. */
class PeriodeTerkunciException(val bulan: Int, val tahun: Int) :
    Exception("Periode ${bulan.toString().padStart(2, '0')}/$tahun sudah ditutup (tutup buku)")
