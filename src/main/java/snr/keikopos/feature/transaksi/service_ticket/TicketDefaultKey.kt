package snr.keikopos.feature.transaksi.service_ticket

// Default per-item content type of the ticket list: none.
object TicketDefaultKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(value: Any?): Any? = null
}
