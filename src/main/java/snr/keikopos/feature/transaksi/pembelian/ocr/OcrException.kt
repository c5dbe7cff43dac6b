package snr.keikopos.feature.transaksi.pembelian.ocr

/** Error OCR. */
open class OcrException(message: String) : Exception(message)
