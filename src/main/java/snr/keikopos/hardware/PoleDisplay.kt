package snr.keikopos.hardware

/** Tulis [text] ke customer display (pole display) di port [comPort]. */
expect fun writeToPolePort(comPort: String, text: String)
