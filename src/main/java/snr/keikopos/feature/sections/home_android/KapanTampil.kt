/*
 * Lists seven display conditions as plain constants with no behaviour.
 */
package snr.keikopos.feature.sections.home_android

enum class KapanTampil { SELALU, HANYA_FNB, HANYA_APOTEK, HANYA_SERVIS, HANYA_BENGKEL, BUKAN_FNB, BUTUH_MULTI_LOKASI }
