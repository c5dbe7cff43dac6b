package snr.keikopos.feature

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.shared.repository.RemoteAuthRepository
import snr.keikopos.shared.repository.SyncProgress

/**
 * Voyager screen for the master login. The fixed key makes every instance of this screen share one
 * identity.
 */
class LoginMasterScreen : Screen {

    override val key: String = "LoginMasterScreen"

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()

        // --- INITIALIZE DB & SERVICES ---
        val database = rememberAppDatabase()
        // Remembered so recomposition reuses one client instead of building a new one each time.
        val httpClient = remember {
            HttpClient {
                install(ContentNegotiation) {
                    json(Json {
                        // Extra fields in server responses are ignored instead of failing
                        // decoding.
                        ignoreUnknownKeys = true
                        isLenient = true
                    })
                }
                // This block runs for every request, so the token is read when the request is
                // sent, not when the client is built. A null or blank token sends no Authorization
                // header.
                defaultRequest {
                    val token = SessionManager.getInstance().getJwtToken()
                    if (!token.isNullOrBlank()) {
                        header("Authorization", "Bearer $token")
                    }
                }
            }
        }
        val sessionManager = SessionManager.getInstance()

        val context = androidx.compose.ui.platform.LocalContext.current
        // Remembered so the service keeps the same client and DAO across recompositions.
        val pairingService = remember {
            PairingService(context, database.columnMasterDao(), httpClient, context.filesDir)
        }
        // Shares the same client and pairing service, so every call it makes gets the per-request
        // bearer header.
        val authRepository = remember {
            SupabaseAuthProvider(
                http = httpClient,
                pairingService = pairingService,
                columnMasterDao = database.columnMasterDao(),
                sessionManager = sessionManager
            )
        }

        // --- UI STATE VARIABLES ---
        val email = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val rememberMe = remember { mutableStateOf(true) }
        // Starts as null, a third state apart from true and false.
        val tungguDetik = remember { mutableStateOf<Boolean?>(null) }

        // Status Loading & Error
        val isProcessing = remember { mutableStateOf(false) }
        val showInitialLoading = remember { mutableStateOf(false) }
        val errorMessage = remember { mutableStateOf<String?>(null) }
        val syncMessage = remember { mutableStateOf<String?>(null) }
        val masterSiap = remember { mutableStateOf(false) }
        val dibatalkanOlehOperator = remember { mutableStateOf(false) }
        val showMasaAktifHabis = remember { mutableStateOf(false) }

        // Evaluated on every recomposition and passed to both the overlay and the form.
        val klienLanMurni = hubungkanUlangJaringanMasterApabilaMasuk(authRepository)

        contentBody(
            showInitialLoading,
            syncMessage,
            klienLanMurni,
            scope,
            navigator,
            dibatalkanOlehOperator,
            isProcessing,
            errorMessage,
            masterSiap,
            sessionManager,
            authRepository,
            email,
            password,
            rememberMe,
            tungguDetik,
            showMasaAktifHabis
        )

        // Drawn after the body so the dialog sits above whichever card is showing. Dismissing it
        // only clears the flag.
        if (showMasaAktifHabis.value) {
            ExpiredDialog { showMasaAktifHabis.value = false }
        }
    }

    @Composable
    private fun contentBody(
        showInitialLoading: MutableState<Boolean>,
        syncMessage: MutableState<String?>,
        klienLanMurni: Boolean,
        scope: CoroutineScope,
        navigator: Navigator,
        dibatalkanOlehOperator: MutableState<Boolean>,
        isProcessing: MutableState<Boolean>,
        errorMessage: MutableState<String?>,
        masterSiap: MutableState<Boolean>,
        sessionManager: SessionManager,
        authRepository: RemoteAuthRepository,
        email: MutableState<String>,
        password: MutableState<String>,
        rememberMe: MutableState<Boolean>,
        tungguDetik: MutableState<Boolean?>,
        showMasaAktifHabis: MutableState<Boolean>
    ) {
        // Any value other than TIDAK_ADA replaces the login form with the loading card. The two
        // cards are never shown together.
        val alasanLoading = alasanOverlay(
            showInitialLoading = contentShowInitialLoading(showInitialLoading),
            syncMessage = contentSyncMessage(syncMessage)
        )
        if (alasanLoading != AlasanOverlay.TIDAK_ADA) {
            // Holds a default SyncProgress until the first emission arrives.
            val currentProgress = remember { mutableStateOf(SyncProgress()) }
            // Keyed on Unit, so this collector starts when the overlay branch is entered and is
            // cancelled when the form returns. Leaving the branch also drops the remembered
            // values, so they start fresh the next time the overlay is shown.
            LaunchedEffect(Unit) {
                StatusSinkronisasiLan.progressSinkronisasi.collect { p -> currentProgress.value = p }
            }
            val statusSalin = remember { mutableStateOf<String?>(null) }
            LaunchedEffect(Unit) {
                StatusSinkronisasiLan.statusSalinan.collect { s -> statusSalin.value = s }
            }
            // The card is capped at 360dp wide and centred on the screen.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CommonSurfaceCard(
                    modifier = Modifier.widthIn(max = 360.dp),
                    content = {
                        contentLoadingCard(
                            alasan = alasanLoading,
                            klienLanMurni = klienLanMurni,
                            scope = scope,
                            navigator = navigator,
                            statusSalinan = statusSalin,
                            currentProgress = currentProgress,
                            syncMessage = syncMessage,
                            dibatalkanOlehOperator = dibatalkanOlehOperator,
                            showInitialLoading = showInitialLoading,
                            isProcessing = isProcessing,
                            errorMessage = errorMessage,
                            masterSiap = masterSiap
                        )
                    }
                )
            }
        } else {
            // --- KARTU LOGIN UTAMA ---
            val cardModifier = Modifier
                .fillMaxWidth(if (CommonUiDimens.isWideScreen()) 0.3f else 1f)
                .padding(16.dp)

            // On wide screens the card takes 30% of the width; otherwise it takes the full width,
            // with 16dp padding either way.
            CommonSurfaceCard(
                modifier = cardModifier,
                content = {
                    contentFormCard(
                        navigator = navigator,
                        scope = scope,
                        sessionManager = sessionManager,
                        authRepository = authRepository,
                        klienLanMurni = klienLanMurni,
                        email = email,
                        password = password,
                        rememberMe = rememberMe,
                        errorMessage = errorMessage,
                        tungguDetik = tungguDetik,
                        isProcessing = isProcessing,
                        showMasaAktifHabis = showMasaAktifHabis,
                        showInitialLoading = showInitialLoading,
                        syncMessage = syncMessage,
                        masterSiap = masterSiap,
                        dibatalkanOlehOperator = dibatalkanOlehOperator
                    )
                }
            )
        }
    }

    companion object
}
