/*
 * A key function that returns null for any item passed in.
 */
package snr.keikopos.feature.master

public object MejaItemKeyDefault : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
