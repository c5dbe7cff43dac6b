/*
 * Holds the tenant business profile in a serializable form and maps it in one direction, onto the
 * stored entity.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.PerusahaanEntity

/** Profil usaha tenant. */
@Serializable
data class PerusahaanModel(
    val id: String,
    val naPer: String,
    val npwp: String? = null,
    val alamat: String? = null,
    val tlp: String? = null,
    val pkp: Int = 0,
    val ppnVal: Double = 0.0,
    val tipeUsaha: String? = null,
)

/**
 * Every converted profile is written with isSynced = 1.
 */
fun PerusahaanModel.toEntity(): PerusahaanEntity =
    PerusahaanEntity(id = id, naPer = naPer, alamat = alamat, tlp = tlp, npwp = npwp, pkp = pkp, ppnVal = ppnVal, tipeUsaha = tipeUsaha, isSynced = 1)
