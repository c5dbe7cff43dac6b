package snr.keikopos.feature.sections

// Maps a grid index to the key of the item at that position.
private class TransaksiMenuGridKey(private val key: (TransaksiMenuItem) -> Any?, private val items: List<TransaksiMenuItem>) : (Int) -> Any? {
    /**
     * Looks up the item at the given index, so the index must be within the list.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
