package snr.keikopos.feature.master

import snr.keikopos.db.entities.MekanikEntity

// ── UI State ─────────────────────────────────────────────────────────────────

data class MekanikUiState(
    val mekanik: List<MekanikEntity> = emptyList(),
    val isLoading: Boolean = true,
    val searchQuery: String = "",

    // Form state
    val showForm: Boolean = false,
    val editing: MekanikEntity? = null,
    val nama: String = "",
    val spesialisasi: String = "UMUM",
    val tarifPerJam: String = "",
    val status: String = "AKTIF",
    val isSaving: Boolean = false,

    val toast: String? = null,
    val error: String? = null
)
