/*
 * Immutable trio of Double amounts, with data-class equals, hashCode and copy.
 */
package snr.keikopos.feature.produksi

data class RincianHasilTitip(val qtyDiterima: Double, val nilaiKomersial: Double, val nilaiSerahTerpakai: Double)
