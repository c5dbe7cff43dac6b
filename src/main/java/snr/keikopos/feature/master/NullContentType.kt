/*
 * Content-type function that gives every warranty the same null type.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.WarrantyEntity

internal object NullContentType : (WarrantyEntity) -> Any? {
    override fun invoke(p1: WarrantyEntity): Nothing? = null
}
