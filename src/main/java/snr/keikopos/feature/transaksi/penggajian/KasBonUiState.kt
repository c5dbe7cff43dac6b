/*
 * Holds one immutable snapshot of the kas bon screen: listed rows, employees, the entry form's
 * text fields, and saving and message flags.
 */
package snr.keikopos.feature.transaksi.penggajian

import java.time.LocalDate
import snr.keikopos.db.entities.KaryawanEntity

/**
 * tanggal defaults to today's date as yyyy-MM-dd, computed whenever an instance is built without
 * it.
 */
data class KasBonUiState(
    val daftar: List<KasBonBaris> = emptyList(),
    val karyawan: List<KaryawanEntity> = emptyList(),
    val isLoading: Boolean = true,
    val showForm: Boolean = false,
    // Form state
    val karyawanId: String = "",
    val jumlah: String = "",
    val metodeBayar: String = "KAS",
    val bank: String = "",
    val tanggal: String = LocalDate.now().toString(),
    val keterangan: String = "",
    // State simpan
    val isSaving: Boolean = false,
    val toast: String? = null,
    val error: String? = null,
)
