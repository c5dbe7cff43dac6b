package snr.keikopos.feature.transaksi.penggajian

import java.time.LocalDate
import snr.keikopos.db.entities.KaryawanEntity

// ── State untuk UI ────────────────────────────────────────────────────────────

data class GajiUiState(
    val periode: String = periodeSekarang(),
    val tanggal: String = LocalDate.now().toString(),
    val baris: List<BarisGajiUi> = emptyList(),
    /** No. trx tersimpan; null bila belum tersimpan. */
    val noTrxTersimpan: String? = null,
    /** Yang sudah dibayar dari daftar gaji tersimpan (totalDibayar-nya). */
    val totalDibayar: Double = 0.0,
    /** Daftar karyawan untuk pemilih karyawan. */
    val daftarKaryawan: List<KaryawanEntity> = emptyList(),
    val isLoading: Boolean = true,
    val showPilihKaryawan: Boolean = false,
    val isSaving: Boolean = false,
    val toast: String? = null,
    val error: String? = null
)
