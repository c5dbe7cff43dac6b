/*
 * Shows the master list of mechanics and a sheet form for adding or editing one. Both are driven
 * by a single UI state collected from MekanikViewModel. MekanikScreen reads that state on every
 * recomposition and passes the list fields and three callbacks to MekanikListContent inside
 * MekanikScreenScaffold. It overlays CommonFormSheet whenever showForm is true. Form fields write
 * back through the view model's change handlers, and save and close go through onSave and
 * closeForm, so the screen keeps no data of its own beyond two focus requesters.
 */
package snr.sollero.feature.master

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import snr.sollero.global.CommonFormSheet
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomButton
import snr.sollero.global.CustomExposedDropdown
import snr.sollero.global.CustomInput
import snr.sollero.global.CustomOutlinedButton

/** List pilihan spesialisasi mekanik di form tambah/edit. */
private val mekanikSpesialisasiList = emptyList<String>()

/**
 * Placeholder texts for the form dropdowns; STATUS_OPTIONS_LABEL spells out the same two values
 * the status dropdowns offer as options.
 */
internal object MekanikScreenDefaults {
    const val SPESIALISASI_PLACEHOLDER = "MESIN / KELISTRIKAN / BODY / UMUM"
    const val STATUS_OPTIONS_LABEL = "AKTIF / NON_AKTIF"
}

/** Lebar minimal agar form memakai tata letak dua kolom. */
private const val MEKANIK_DIALOG_TABLET_MIN_WIDTH_DP = 560

/**
 * Layar master Mekanik: daftar mekanik beserta form tambah/edit.
 */
@Composable
fun MekanikScreen(
    onBack: () -> Unit,
    viewModel: MekanikViewModel = viewModel()
) {
    // collectAsState re-reads the latest emission, so every field below reflects the view model
    // rather than a local copy; a typed character only appears once the view model emits the
    // changed state.
    val s = viewModel.ui.collectAsState().value
    // remember keeps the same requester across recompositions; these two link the Nama and Tarif
    // inputs so keyboard and dropdown actions can move focus between them.
    val focusNama = remember { FocusRequester() }
    val focusTarif = remember { FocusRequester() }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // maxWidth is the width of the whole screen box, not of the sheet. For example, 600dp
        // gives true and pairs the fields in rows, while 400dp gives false and stacks them.
        val isWide = maxWidth >= MEKANIK_DIALOG_TABLET_MIN_WIDTH_DP.dp

        MekanikScreenScaffold(
            title = "Mekanik",
            onBack = onBack,
            content = {
                MekanikListContent(
                    mekaniks = s.mekaniks,
                    isLoading = s.isLoading,
                    canManage = s.canManage(),
                    errorText = s.error,
                    isSaving = s.isSaving,
                    actions = MekanikContentActions(
                        onAdd = { s.addMekanik() },
                        onEdit = { s.editMekanik(it) },
                        onDelete = { s.deleteMekanik(it) }
                    )
                )
            }
        )

        // The sheet and its focus effect are in composition only while showForm is true, so
        // closing the form removes both.
        if (s.showForm) {
            // With Unit as key the effect runs once each time this branch enters composition.
            // Every fresh opening focuses Nama, while recompositions during editing do not pull
            // focus back.
            LaunchedEffect(Unit) {
                focusNama.requestFocus()
            }

            CommonFormSheet(
                title = if (s.isEdit) "Edit Mekanik" else "Tambah Mekanik",
                onDismiss = viewModel::closeForm
            ) {
                if (isWide) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // In wide mode both fields take weight 1f, splitting the row width left
                        // after the 12dp gap equally; only one branch is composed, so focusNama is
                        // attached to a single input at a time.
                        CustomInput(
                            value = s.nama,
                            onValueChange = { viewModel.onNamaChange(it) },
                            label = "Nama *",
                            modifier = Modifier.weight(1f).focusRequester(focusNama),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                            keyboardActions = KeyboardActions(onNext = { focusTarif.requestFocus() }),
                            placeholder = "Nama lengkap mekanik"
                        )
                        // Picking a spesialisasi moves focus on to tarif, just as Nama's Next
                        // action does, so the keyboard flow goes Nama then tarif.
                        CustomExposedDropdown(
                            value = s.spesialisasi,
                            onValueChange = { viewModel.onSpesialisasiChange(it) },
                            label = "Spesialisasi",
                            options = mekanikSpesialisasiList,
                            onSelected = { focusTarif.requestFocus() },
                            modifier = Modifier.weight(1f),
                            placeholder = MekanikScreenDefaults.SPESIALISASI_PLACEHOLDER
                        )
                    }
                } else {
                    // The narrow branch repeats the wide fields without weights, stacked with
                    // fieldVerticalSpacing; any change to labels, handlers or keyboard options has
                    // to be made in both branches.
                    CustomInput(
                        value = s.nama,
                        onValueChange = { viewModel.onNamaChange(it) },
                        label = "Nama *",
                        modifier = Modifier.focusRequester(focusNama),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(onNext = { focusTarif.requestFocus() }),
                        placeholder = "Nama lengkap mekanik"
                    )
                    Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                    CustomExposedDropdown(
                        value = s.spesialisasi,
                        onValueChange = { viewModel.onSpesialisasiChange(it) },
                        label = "Spesialisasi",
                        options = mekanikSpesialisasiList,
                        onSelected = { focusTarif.requestFocus() },
                        placeholder = MekanikScreenDefaults.SPESIALISASI_PLACEHOLDER
                    )
                }

                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

                if (isWide) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Number keyboard with a Done action that calls onSave directly, the same
                        // path as the Simpan button. The value stays a String here, and whatever
                        // parsing or checking it needs is not done on this screen.
                        CustomInput(
                            value = s.tarifPerJam,
                            onValueChange = { viewModel.onTarifPerJamChange(it) },
                            label = "Tarif Per Jam (Rp)",
                            modifier = Modifier.weight(1f).focusRequester(focusTarif),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = { viewModel.onSave() }),
                            placeholder = "Tarif per jam kerja mekanik"
                        )
                        // Options are fixed to AKTIF and NON_AKTIF; MekanikCard treats only the
                        // exact text AKTIF as active, so any other value shows as non-active
                        // there.
                        CustomExposedDropdown(
                            value = s.status,
                            onValueChange = { viewModel.onStatusChange(it) },
                            label = "Status",
                            options = listOf("AKTIF", "NON_AKTIF"),
                            modifier = Modifier.weight(1f),
                            placeholder = MekanikScreenDefaults.STATUS_OPTIONS_LABEL
                        )
                    }
                } else {
                    CustomInput(
                        value = s.tarifPerJam,
                        onValueChange = { viewModel.onTarifPerJamChange(it) },
                        label = "Tarif Per Jam (Rp)",
                        modifier = Modifier.focusRequester(focusTarif),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { viewModel.onSave() }),
                        placeholder = "Tarif per jam kerja mekanik"
                    )
                    Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                    CustomExposedDropdown(
                        value = s.status,
                        onValueChange = { viewModel.onStatusChange(it) },
                        label = "Status",
                        options = listOf("AKTIF", "NON_AKTIF"),
                        placeholder = MekanikScreenDefaults.STATUS_OPTIONS_LABEL
                    )
                }

                // The same error string also drives the list behind the sheet, where a non-null
                // error takes the place of the list.
                if (s.error != null) {
                    Spacer(Modifier.height(10.dp))
                    Text(s.error, color = MaterialTheme.colorScheme.error)
                }

                Spacer(Modifier.height(20.dp))

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Batal is disabled while saving so the form cannot be closed from this button
                    // mid-save; the sheet's own onDismiss still calls closeForm.
                    CustomOutlinedButton(
                        text = "Batal",
                        onClick = viewModel::closeForm,
                        modifier = Modifier.weight(1f),
                        enabled = !s.isSaving,
                    )
                    // Weights 2f against 1f give Simpan two thirds of the row after the 12dp gap.
                    // For example, a 372dp row leaves 360dp, split 120dp for Batal and 240dp for
                    // Simpan.
                    CustomButton(
                        text = "Simpan",
                        onClick = viewModel::onSave,
                        modifier = Modifier.weight(2f),
                        isLoading = s.isSaving,
                    )
                }
            }
        }
    }
}

/**
 * Puts content in a Scaffold with a transparent container, so whatever is drawn behind the screen
 * shows through. Only the Scaffold's top padding is passed on to OfficeScreenContent, and
 * LocalIsMobile selects its mobile layout.
 */
@Composable
private fun MekanikScreenScaffold(
    title: String,
    onBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    Scaffold(
        topBar = {
            OfficeTopBar(
                title = title,
                onBackClick = onBack
            )
        },
        containerColor = Color.Transparent
    ) { pv ->
        OfficeScreenContent(
            isMobile = LocalIsMobile.current,
            topPadding = pv.calculateTopPadding(),
            content = content
        )
    }
}

/**
 * Chooses one of four views: spinner, empty card, error card or list. Loading takes precedence
 * over everything, including an error.
 */
@Composable
private fun MekanikListContent(
    mekaniks: List<MekanikData>,
    isLoading: Boolean,
    canManage: Boolean,
    errorText: String?,
    isSaving: Boolean,
    actions: MekanikContentActions
) {
    val isMobile = LocalIsMobile.current
    if (isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
        }
        // The early return skips the whole card, including the header add action, for as long as
        // loading lasts.
        return
    }

    Column(Modifier.fillMaxSize().padding(if (isMobile) 16.dp else 24.dp)) {
        OfficeDataTableCard(
            headerContent = {
                OfficeTableHeaderRow(
                    modifier = Modifier.fillMaxWidth(),
                    actions = {
                        OfficeTableHeaderAction(
                            imageVector = Icons.Default.Add,
                            contentDescription = "Tambah Mekanik",
                            onClick = actions.onAdd
                        )
                    },
                    content = { AppPageLabel("Daftar Mekanik", modifier = Modifier.weight(1f)) }
                )
            },
            listContent = {
                when {
                    // The empty state is shown only when no error is set; any error replaces the
                    // whole list.
                    mekaniks.isEmpty() && errorText == null -> {
                        // The add button in the empty card exists only when canManage is true and
                        // is disabled while saving; the message text changes with the same flag.
                        EmptyStateCard(
                            title = "Belum ada data mekanik",
                            message = if (canManage) "Tekan tombol + untuk menambah pengguna" else "Belum ada izin ketambahan pengguna",
                            icon = Icons.Default.Build,
                            endSlot = if (canManage) {
                                { AppCompactAddLabelButton(label = "Tambah Mekanik", onClick = { actions.onAdd() }, enabled = !isSaving) }
                            } else {
                                null
                            },
                            modifier = Modifier.padding(0.dp)
                        )
                    }

                    // Reached whenever an error is set.
                    errorText != null -> {
                        EmptyStateCard(
                            title = errorText,
                            message = "Coba lagi atau hubungi admin jika masalah terus terjadi.",
                            icon = Icons.Default.Build,
                        )
                    }

                    else -> {
                        LazyColumn(
                            Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Items are keyed by id, falling back to hashCode when id is null, so
                            // a row with an id keeps its item state when the list changes around
                            // it.
                            items(mekaniks, key = { it.id ?: it.hashCode() }) { mekanik ->
                                MekanikCard(
                                    mekanik = mekanik,
                                    canManage = canManage,
                                    onEdit = { actions.onEdit(mekanik) },
                                    onDelete = { actions.onDelete(mekanik) }
                                )
                            }
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Groups the three list callbacks into one parameter. onEdit and onDelete receive the MekanikData
 * of the tapped row, which the list captures per item before handing plain lambdas to MekanikCard.
 */
private data class MekanikContentActions(
    val onAdd: () -> Unit,
    val onEdit: (MekanikData) -> Unit,
    val onDelete: (MekanikData) -> Unit
)

/**
 * Draws one mechanic: a status-tinted avatar, then name and specialty, optional edit and delete
 * actions, and a bottom row with the tarif and a status badge.
 */
@Composable
private fun MekanikCard(
    mekanik: MekanikData,
    canManage: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    /**
     * Exact, case-sensitive match: NON_AKTIF, lowercase aktif or a blank status all give false and
     * render as non-active.
     */
    val isAktif = mekanik.status == "AKTIF"
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(CircleShape)
                        .background(if (isAktif) Color(0xFF34C759).copy(0.12f) else MaterialTheme.colorScheme.onSurface.copy(0.08f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.Person, null, tint = if (isAktif) Color(0xFF34C759) else MaterialTheme.colorScheme.onSurface.copy(0.45f), modifier = Modifier.size(24.dp))
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // A blank name is shown as a dash so the title line never collapses.
                    Text(
                        mekanik.nama.ifBlank { "-" },
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.ExtraBold,
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The specialty line is left out when blank, which makes the card shorter.
                    if (mekanik.spesialisasi.isNotBlank()) {
                        Text(
                            mekanik.spesialisasi,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurface.copy(0.65f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                Spacer(Modifier.width(8.dp))
                // Edit and delete are only composed with canManage; without it the card has no tap
                // targets at all.
                if (canManage) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        TextButton(onClick = onEdit) {
                            Text("Edit", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.onSurface)
                        }
                        IconButton(onClick = onDelete) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.onSurface.copy(0.75f))
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                // tarifPerJam goes through formatCurrencyID and is wrapped with the Rp prefix and
                // a per-hour suffix.
                Text(
                    "Tarif: Rp ${formatCurrencyID(mekanik.tarifPerJam)}/jam",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // The weighted spacer takes all remaining width, pushing the badge to the right
                // edge.
                Spacer(Modifier.weight(1f))
                // The badge shows NON-AKTIF with a hyphen for display, while the stored status
                // value uses an underscore.
                OfficeStatusBadge(
                    label = if (isAktif) "AKTIF" else "NON-AKTIF",
                    containerColor = if (isAktif) Color(0xFF34C759).copy(0.12f) else MaterialTheme.colorScheme.onSurface.copy(0.08f),
                    contentColor = if (isAktif) Color(0xFF34C759) else MaterialTheme.colorScheme.onSurface.copy(0.55f)
                )
            }
        }
    }
}
