/*
 * Function object that returns null for every item it is given.
 */
package snr.keikopos.feature.tools

private object LabelHargaPrintScreenNullKey11 : (Any) -> Any? {

    override fun invoke(item: Any): Any? {
        return null
    }
}
