package snr.sollero.feature.operasional

import snr.sollero.theme.StatusRona

/** Satu sel isi sebuah baris; [rona] opsional, [tebal] untuk teks tebal. */
private data class Isi(val teks: String, val rona: StatusRona? = null, val tebal: Boolean = false)
