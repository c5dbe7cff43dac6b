/*
 * Defines four item kinds, each wrapping exactly one category, group, header or akun entity, under
 * one sealed parent type.
 */
package snr.keikopos.feature.akuntansi.coa

import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity

/**
 * Being sealed, a `when` that covers all four subclasses needs no else branch.
 */
sealed class CoAGroupedItem {
    data class CategoryHeader(val category: AkunCategoryEntity) : CoAGroupedItem()
    data class GroupHeader(val group: AkunGroupEntity) : CoAGroupedItem()
    data class HeaderItem(val header: AkunHeaderEntity) : CoAGroupedItem()
    data class AkunItem(val akun: AkunEntity) : CoAGroupedItem()
}
