package snr.keikopos.feature.tools

/** Fungsi bawaan yang selalu mengembalikan null. */
object ItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returning null for every item means no explicit key is supplied.
     */
    override fun invoke(it: Any?): Any? = null
}
