package snr.keikopos.models

import kotlinx.serialization.Serializable

/** Satu halaman hasil pencarian: [data] baris halaman ini, [total] jumlah semua baris yang cocok. */
@Serializable
data class PagedResultModel<T>(
    val data: List<T>,
    val total: Int,
    val page: Int = 1,
    val pageSize: Int = data.size,
)
