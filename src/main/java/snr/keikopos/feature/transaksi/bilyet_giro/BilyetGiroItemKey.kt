package snr.keikopos.feature.transaksi.bilyet_giro

import snr.keikopos.db.entities.BilyetGiroEntity

/** Maps a list index to the key of the item at that index. */
internal class BilyetGiroItemKey(
    private val key: (BilyetGiroEntity) -> Any,
    private val items: List<BilyetGiroEntity>
) : (Int) -> Any {
    /**
     * The index must be within the bounds of items, or the list lookup throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
