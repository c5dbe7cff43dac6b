/*
 * Three row kinds, each holding a label with current and previous amounts for side-by-side
 * comparison.
 */
package snr.keikopos.feature.laporan.html_builder

sealed class NeracaRow {
    class Header(val name: String, val cur: Double, val prev: Double) : NeracaRow()
    class Group(val name: String, val cur: Double, val prev: Double) : NeracaRow()
    class Item(val nama: String, val cur: Double, val prev: Double) : NeracaRow()
}
