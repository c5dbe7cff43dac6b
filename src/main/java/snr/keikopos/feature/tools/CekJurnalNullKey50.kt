package snr.keikopos.feature.tools

/**
 * Key function that gives every issue a null key.
 */
data object CekJurnalNullKey50 : (Any) -> Any? {
    override fun invoke(data: Any): Any? = null
}
