/*
 * Private enum with three constants, visible only within this file.
 */
package snr.sollero.feature.sections.home_android

private enum class GayaKartu { GarisKiri, Berwarna, Tepi }
