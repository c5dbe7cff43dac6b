/*
 * Converts a supplier down-payment row into its model by argument position, leaving out isSynced,
 * serverId and syncedAt.
 */
package snr.keikopos.db.entities

import snr.keikopos.models.UangMukaSupplierModel

fun UangMukaSupplierEntity.toModel() = UangMukaSupplierModel(
    id, supplierKode, supplierNama, tanggal, jumlah, metode, noRef, keterangan, sudahDigunakan, sisa, noTrx, lunas, refId, updatedAt, isDeleted,
)
