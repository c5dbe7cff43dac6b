package snr.sollero.global

private class CommonSuggestAppendDropdownItemsIndexedContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // The item is still read, but every item shares the null content type.
    override fun invoke(index: Int): Any? {
        // Throws if index is out of range, even though every result is null.
        return items[index]?.let { null }
    }
}
