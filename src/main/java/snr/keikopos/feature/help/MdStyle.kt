/*
 * Declares six fixed style constants, numbered by declaration order.
 */
package snr.keikopos.feature.help

enum class MdStyle { PARAGRAPH, HEADING, BULLET, NUMBER, CODE, QUOTE }
