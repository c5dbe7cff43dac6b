/*
 * Passes the repository and the five promo state holders, in unchanged order, to lookupPromoCode,
 * so any values it writes land in the caller's shared state.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.repository.AuthRepository

internal suspend fun runPromoLookup(
    authRepository: AuthRepository,
    promoCode: MutableState<String>,
    promoStatus: MutableState<String>,
    isBusy: MutableState<Boolean>,
    promoValid: MutableState<Boolean>,
    promoSoftwareName: MutableState<String>,
) {
    lookupPromoCode(authRepository, promoCode, promoStatus, isBusy, promoValid, promoSoftwareName)
}
