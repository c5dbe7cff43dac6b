package snr.keikopos.models

import kotlinx.serialization.Serializable

/** Satu halaman hasil pencarian: [data] baris halaman ini, [total] jumlah semua baris yang cocok. */
@Serializable
data class PagedResultModel<T>(
    val data: List<T>,
    val total: Int,
    val page: Int = 1,
    val pageSize: Int = data.size,
) {
    /** Baris halaman ini (nama lain [data]). */
    val items: List<T> get() = data
    /** Jumlah baris di semua halaman (nama lain [total]). */
    val totalCount: Int get() = total
    /** Jumlah halaman; paling sedikit 1. */
    val totalPages: Int get() = if (pageSize <= 0) 1 else maxOf(1, (total + pageSize - 1) / pageSize)
}
