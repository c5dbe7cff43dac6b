/*
 * Declares a serializable supplier down-payment record that has no entity mappings alongside it.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable

/**
 * sudahDigunakan, sisa and lunas are plain values; nothing here derives sisa from jumlah minus
 * sudahDigunakan or sets lunas from it.
 */
@Serializable
data class UangMukaSupplierModel(
    val id: String,
    val supplierKode: String,
    val supplierNama: String? = null,
    val tanggal: String,
    val jumlah: Double,
    val metode: String,
    val noRef: String? = null,
    val keterangan: String? = null,
    val sudahDigunakan: Double = 0.0,
    val sisa: Double = 0.0,
    val noTrx: String? = null,
    val lunas: Boolean = false,
    val refId: String? = null,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
)
