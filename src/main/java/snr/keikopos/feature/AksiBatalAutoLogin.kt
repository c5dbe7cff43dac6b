/*
 * Loading, sync-message and in-progress state to apply after an auto-login action.
 */
package snr.keikopos.feature

data class AksiBatalAutoLogin(
    val tampilLoading: Boolean,
    val pesanSinkronisasi: String?,
    val sedangProses: Boolean,
)
