package snr.keikopos.feature.transaksi.expedisi

/**
 * Maps a list index to its item's content type; no range check.
 */
internal class ExpedisiItemsContentTypeAdapter2(val items: List<Any?>,val contentType: (Any?) -> Any?): (Int) -> Any? { override fun invoke(index: Int): Any? { return contentType(items[index]) } }
