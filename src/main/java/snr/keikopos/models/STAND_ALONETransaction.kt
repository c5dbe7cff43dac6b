package snr.keikopos.models

/** Satu baris lokal yang belum terkirim ke server: [type] nama datanya, [createdAt] waktunya. */
data class STAND_ALONETransaction(
    val id: String,
    val type: String,
    val createdAt: String,
    val status: String = "PENDING",
    val attempts: Int = 0,
)
