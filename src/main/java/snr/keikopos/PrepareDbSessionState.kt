package snr.keikopos

import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager

/** Siapkan sesi DB, lalu simpan pesan galatnya ke state. */
internal suspend fun prepareDbSessionState(
    sessionManager: SessionManager,
    canSkipMasterLogin: MutableState<Boolean>,
    galatDatabase: MutableState<String>,
) {
    // The returned message is stored unconditionally, so a successful preparation overwrites any
    // earlier error shown in state.
    val pesanDb = siapkanDbSesi(sessionManager, canSkipMasterLogin)
    galatDatabase.value = pesanDb
}
