package snr.keikopos.feature.transaksi.bilyet_giro

/** Shared function that returns null for any item. */
private object BilyetGiroNullKey : (Any?) -> Any? {
        /**
         * Gives every item a null result, whatever the input.
         */
        override fun invoke(it: Any?) = null
}
