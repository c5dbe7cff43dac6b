/*
 * Key or content-type function that returns null for every item given.
 */
package snr.keikopos.feature.produksi

private object RekananListNoKey : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}
