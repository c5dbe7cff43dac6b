package snr.keikopos.feature.transaksi.pembelian.ocr

/** Mode PPN dokumen hasil OCR. */
enum class TipePpnOcr { INCLUDED, EXCLUDED, NON_PPN }
