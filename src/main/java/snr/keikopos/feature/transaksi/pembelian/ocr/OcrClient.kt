package snr.keikopos.feature.transaksi.pembelian.ocr

/**
 * Menormalkan URL endpoint ke skema OpenAI-chat: URL berakhiran `/v1` diberi tambahan `/chat/completions`,
 * URL yang sudah berakhiran `/chat/completions` atau lainnya dibiarkan (tanpa spasi dan `/` di ujung).
 */
fun normalisasiEndpointChat(baseUrl: String): String {
    val t = baseUrl.trim().trimEnd('/')
    return when {
        t.endsWith("/chat/completions", ignoreCase = false) -> t
        t.endsWith("/v1") -> "$t/chat/completions"
        else -> t
    }
}
