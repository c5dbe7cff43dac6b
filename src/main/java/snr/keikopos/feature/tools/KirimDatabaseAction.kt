/*
 * Passes the email, the fixed BaseUrl.BASE_URL and the caller's HttpClient to
 * DatabaseTransferService.kirimKeServer, and returns its HasilTransfer unchanged.
 */
package snr.keikopos.feature.tools

import io.ktor.client.HttpClient
import snr.keikopos.services.BaseUrl
import snr.keikopos.services.DatabaseTransferService

internal suspend fun kirimDatabase(email: String, httpClient: HttpClient): DatabaseTransferService.HasilTransfer {
    return DatabaseTransferService.kirimKeServer(email, BaseUrl.BASE_URL, httpClient)
}
