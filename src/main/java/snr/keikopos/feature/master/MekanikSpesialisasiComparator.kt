package snr.keikopos.feature.master

import snr.keikopos.db.entities.MekanikEntity

// A missing spesialisasi sorts as "UMUM"
internal fun sortMekanikBySpesialisasi(data: List<MekanikEntity>): List<MekanikEntity> =
    data.sortedBy { (it.spesialisasi ?: "UMUM").lowercase() }
