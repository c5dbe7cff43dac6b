/*
 * Holds one screen's state as an immutable value: the KaryawanEntity list with its loading and
 * search state, the form's inputs, and pending toast and error messages.
 */
package snr.keikopos.feature.master.karyawan

import snr.keikopos.db.entities.KaryawanEntity

/**
 * Form inputs, even gajiPokok, are kept as raw strings, and isLoading starts true.
 */
data class KaryawanUiState(
    val daftar: List<KaryawanEntity> = emptyList(),
    val isLoading: Boolean = true,
    val searchQuery: String = "",

    val showForm: Boolean = false,
    val editing: KaryawanEntity? = null,
    val kode: String = "",
    val nama: String = "",
    val nik: String = "",
    val npwp: String = "",
    val jabatan: String = "",
    val alamat: String = "",
    val telepon: String = "",
    val tanggalMasuk: String = "",
    val statusPtkp: String = "TK/0",
    val gajiPokok: String = "",
    val aktif: Boolean = true,
    val keterangan: String = "",
    val isSaving: Boolean = false,

    val toast: String? = null,
    val error: String? = null
)
