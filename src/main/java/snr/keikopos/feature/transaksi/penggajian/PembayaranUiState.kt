/*
 * Holds the salary payment UI state: the list of remaining salaries, kas bon balances keyed by
 * string, and the payment form's text fields.
 */
package snr.keikopos.feature.transaksi.penggajian

import java.time.LocalDate

/**
 * isLoading starts true; tanggal defaults to today's ISO yyyy-MM-dd date, taken whenever an
 * instance omits it.
 */
data class PembayaranUiState(
    val daftarSisa: List<SisaGajiKaryawan> = emptyList(),
    /**
     * Baki kas bon karyawan.
     */
    val sisaKasBon: Map<String, Double> = emptyMap(),
    val isLoading: Boolean = true,
    val showForm: Boolean = false,
    val karyawanId: String = "",
    val namaKaryawan: String = "",
    val jumlah: String = "",
    val potongBon: String = "",
    val metodeBayar: String = "KAS",
    val bank: String = "",
    val tanggal: String = LocalDate.now().toString(),
    val keterangan: String = "",
    val isSaving: Boolean = false,
    val toast: String? = null,
    val error: String? = null
)
