/*
 * Declares three LabelProduksi constants, with no fields or behaviour.
 */
package snr.keikopos.feature.sections.home_android

enum class LabelProduksi { TETAP, MENU_PRODUKSI, BOM }
