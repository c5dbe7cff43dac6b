/*
 * Holds one immutable snapshot of a warranty master screen: the loaded warranties and item list,
 * the search text and status filter, the add/edit form fields, and the saving, toast and error
 * values.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.WarrantyEntity
import snr.keikopos.models.v_BarangModel

/**
 * Being a data class, updates are made by copy. isLoading starts true, the form opens with
 * lamaGaransi "30" and status "AKTIF", and duration and dates stay strings until parsed.
 */
data class WarrantyUiState(
    val warranties:   List<WarrantyEntity> = emptyList(),
    val barangs:      List<v_BarangModel> = emptyList(),
    val isLoading:    Boolean             = true,
    val searchQuery:  String              = "",
    val filterStatus: String              = "",

    // ── Form state ────────────────────────────────────────────────────────
    val showForm:     Boolean             = false,
    val editing:      WarrantyEntity?     = null,
    val kodeBarang:   String              = "",
    val lamaGaransi:  String              = "30",
    val tglMulai:     String              = "",
    val tglSelesai:   String              = "",
    val status:       String              = "AKTIF",
    val isSaving:     Boolean             = false,
    val toast:        String?             = null,
    val error:        String?             = null,
)
