/*
 * Provides the app's shared input controls: a text field, a date field, a fixed-choice dropdown, a
 * suggestion field and a compact switch. All of the fields are Material3 outlined fields that
 * share one rounded shape and the colour set from warnaIsian. CustomInput is the base.
 * CustomDateInput wraps it and adds a calendar dialog, while the two dropdowns each build their
 * own OutlinedTextField inside an ExposedDropdownMenuBox. Dates travel as "yyyy-MM-dd" text and
 * are converted to and from the UTC-midnight millis the DatePicker uses, so a picked day comes
 * back as the same day. Each composable remembers only its own open or closed flag, and the caller
 * owns the value through value and onValueChange.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package snr.keikopos.global

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import snr.keikopos.theme.KeikoTheme
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Warna kolom isian sesuai varian gaya (isian dan garis dari AdditionalColors). */
@Composable
private fun warnaIsian(): TextFieldColors {
    // Container and border colours come from the theme's extra colours. The disabled container
    // reuses the unfocused fill, so a disabled field keeps the same background and only its
    // content changes.
    val extra = KeikoTheme.extraColors
    return OutlinedTextFieldDefaults.colors(
        focusedContainerColor = extra.inputContainerFocused,
        unfocusedContainerColor = extra.inputContainer,
        disabledContainerColor = extra.inputContainer,
        focusedBorderColor = extra.inputBorder,
        unfocusedBorderColor = extra.inputUnfocusedBorder,
    )
}

/** Modifier tambahan: fokus (bila ada) dan deskripsi aksesibilitas (bila ada). */
private fun Modifier.fokusDanDeskripsi(focusRequester: FocusRequester?, deskripsi: String?): Modifier =
    this
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .then(if (!deskripsi.isNullOrBlank()) Modifier.semantics { contentDescription = deskripsi } else Modifier)

/**
 * Kolom isian teks bergaya aplikasi (OutlinedTextField): label, placeholder, teks bantu di bawah
 * ([supportingText]), ikon depan/belakang dan tooltip opsional. Satu baris kecuali [maxLines] > 1.
 * [isPassword] menyamarkan isi dengan titik.
 */
@Composable
fun CustomInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    supportingText: String? = null,
    tooltip: String? = null,
    contentDescription: String? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    isPassword: Boolean = false,
    maxLines: Int = 1,
    singleLine: Boolean = maxLines == 1,
    textAlign: TextAlign = TextAlign.Start,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // DenganTooltip adds a TooltipBox only when tooltip has non-blank text. Otherwise the field is
    // emitted directly with no wrapper.
    DenganTooltip(tooltip) {
        // An empty label, placeholder or supportingText becomes a null slot rather than an empty
        // Text, so no blank space is reserved. isPassword overrides both the passed
        // visualTransformation and the keyboardType. maxLines is forced to 1 whenever singleLine
        // is true, so singleLine = true with maxLines = 3 still gives one line. Only the
        // description half of fokusDanDeskripsi is used here, because CustomInput takes no
        // FocusRequester.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier.fokusDanDeskripsi(null, contentDescription),
            enabled = enabled,
            readOnly = readOnly,
            textStyle = MaterialTheme.typography.bodyMedium.copy(textAlign = textAlign),
            label = if (label.isNotEmpty()) { { Text(label) } } else null,
            placeholder = if (!placeholder.isNullOrEmpty()) { { Text(placeholder) } } else null,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            supportingText = if (!supportingText.isNullOrEmpty()) { { Text(supportingText) } } else null,
            visualTransformation = if (isPassword) PasswordVisualTransformation() else visualTransformation,
            keyboardOptions = if (isPassword) keyboardOptions.copy(keyboardType = KeyboardType.Password) else keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = if (singleLine) 1 else maxLines,
            shape = RoundedCornerShape(CommonUiDimens.cornerSm),
            colors = warnaIsian(),
        )
    }
}

/** Tanggal "yyyy-MM-dd" di awal teks ke milidetik UTC (format DatePicker); null bila tidak terbaca. */
private fun tanggalKeMillis(teks: String): Long? =
    runCatching { LocalDate.parse(teks.trim().take(10)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() }
        .getOrNull()

/**
 * Kolom tanggal "yyyy-MM-dd": bisa diketik langsung atau dipilih dari kalender (ikon di kanan).
 */
@Composable
fun CustomDateInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tooltip: String? = null,
) {
    // Local flag for the calendar dialog. It lives in remember, so it resets to closed if this
    // field leaves composition.
    var kalenderTerbuka by remember { mutableStateOf(false) }
    // Typed text goes straight to onValueChange with no format check, so value may hold partial or
    // invalid text. Only the dialog needs it to be parseable.
    CustomInput(
        value = value,
        onValueChange = onValueChange,
        label = label,
        modifier = modifier,
        enabled = enabled,
        tooltip = tooltip,
        placeholder = "yyyy-mm-dd",
        trailingIcon = {
            IconButton(onClick = { kalenderTerbuka = true }) {
                Icon(Icons.Default.CalendarMonth, contentDescription = "Pilih tanggal")
            }
        },
    )
    // The dialog and its picker state exist only while open. Each opening therefore re-reads
    // value: text such as "yyyy-MM-dd hh:mm" is trimmed and cut to its first 10 characters before
    // parsing, and unparseable text opens the picker with nothing selected.
    if (kalenderTerbuka) {
        // initialSelectedDateMillis is the UTC midnight of the parsed day, the same form the
        // DatePicker reports, or null when parsing fails.
        val state = rememberDatePickerState(initialSelectedDateMillis = tanggalKeMillis(value))
        // Confirm reads the selected millis back in UTC, so the day highlighted in the picker is
        // the day written as "yyyy-MM-dd". With no selection it closes without calling
        // onValueChange. Dismiss and Batal only close.
        DatePickerDialog(
            onDismissRequest = { kalenderTerbuka = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { millis ->
                        onValueChange(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString())
                    }
                    kalenderTerbuka = false
                }) { Text("Pilih") }
            },
            dismissButton = { TextButton(onClick = { kalenderTerbuka = false }) { Text("Batal") } },
        ) {
            DatePicker(state = state)
        }
    }
}

/**
 * Pilihan dari daftar tetap (tidak bisa diketik). Memilih item memanggil [onValueChange] lalu
 * [onNext] (mis. pindah ke kolom berikutnya).
 */
@Composable
fun CustomExposedDropdown(
    value: String,
    label: String = "",
    options: List<String>,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    focusRequester: FocusRequester? = null,
    onNext: (() -> Unit)? = null,
    contentDescription: String? = null,
    supportingText: String? = null,
) {
    // Menu open flag. The box flips it on anchor taps, and choosing an item or dismissing the menu
    // closes it.
    var terbuka by remember { mutableStateOf(false) }
    // The accessibility description is attached to the whole box. The optional FocusRequester goes
    // on the inner field instead, so focus requests land on the field itself.
    ExposedDropdownMenuBox(
        expanded = terbuka,
        onExpandedChange = { terbuka = it },
        modifier = modifier.fokusDanDeskripsi(null, contentDescription),
    ) {
        // The field is read-only and its onValueChange ignores input, so value changes only
        // through a menu choice. The anchor is marked PrimaryNotEditable to match. Unlike
        // CustomInput, an empty but non-null supportingText still fills the supporting slot.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            textStyle = MaterialTheme.typography.bodyMedium,
            label = if (label.isNotEmpty()) { { Text(label) } } else null,
            placeholder = if (placeholder.isNotEmpty()) { { Text(placeholder) } } else null,
            supportingText = supportingText?.let { { Text(it) } },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = terbuka) },
            shape = RoundedCornerShape(CommonUiDimens.cornerSm),
            colors = warnaIsian(),
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                .fokusDanDeskripsi(focusRequester, null),
        )
        // Options appear in list order. Duplicates show as separate items that report the same
        // string, and an empty list opens an empty menu.
        ExposedDropdownMenu(expanded = terbuka, onDismissRequest = { terbuka = false }) {
            // Each click reports the option, closes the menu and then calls onNext, in that order.
            // This way the new value is already with the caller when onNext moves focus.
            options.forEach { opsi ->
                DropdownMenuItem(
                    text = { Text(opsi, style = MaterialTheme.typography.bodyMedium) },
                    onClick = {
                        onValueChange(opsi)
                        terbuka = false
                        onNext?.invoke()
                    },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                )
            }
        }
    }
}

/**
 * Kolom teks dengan saran: saat mengetik, [items] yang memuat teks itu (tanpa beda huruf
 * besar-kecil) tampil di bawah kolom. Memilih saran mengisi kolom (kursor di akhir) lalu
 * memanggil [onSelect]; Enter di keyboard juga memanggil [onSelect].
 */
@Composable
fun CustomSuggestAppendDropdown(
    items: List<String>,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    focusRequester: FocusRequester? = null,
    onSelect: () -> Unit = {},
    keyboardOptions: KeyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
) {
    // Whether the user wants the list open. Visibility also depends on there being suggestions.
    var terbuka by remember { mutableStateOf(false) }
    // Suggestions are recomputed only when items or the text change. Empty trimmed text gives the
    // whole list; otherwise the list is a case-insensitive substring match. For example, typing "
    // ke " keeps "Keiko" and "Poke" but drops "Kopi".
    val saran = remember(items, value.text) {
        val cari = value.text.trim()
        if (cari.isEmpty()) items else items.filter { it.contains(cari, ignoreCase = true) }
    }
    // The menu shows only when the flag is set and at least one suggestion exists. When nothing
    // matches it hides without clearing terbuka, so it reappears once a match returns. The icon
    // and the menu repeat the same condition so all three stay in step.
    ExposedDropdownMenuBox(
        expanded = terbuka && saran.isNotEmpty(),
        onExpandedChange = { terbuka = it },
        modifier = modifier,
    ) {
        // Every edit reports the new TextFieldValue and sets terbuka again, so after a choice or
        // dismissal the list returns as soon as the user types. The IME action closes the list and
        // calls onSelect with the text as typed, even when it matches no item.
        OutlinedTextField(
            value = value,
            onValueChange = {
                onValueChange(it)
                terbuka = true
            },
            singleLine = true,
            textStyle = MaterialTheme.typography.bodyMedium,
            label = if (label.isNotEmpty()) { { Text(label) } } else null,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = terbuka && saran.isNotEmpty()) },
            keyboardOptions = keyboardOptions,
            keyboardActions = KeyboardActions(onAny = {
                terbuka = false
                onSelect()
            }),
            shape = RoundedCornerShape(CommonUiDimens.cornerSm),
            colors = warnaIsian(),
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable)
                .fokusDanDeskripsi(focusRequester, null),
        )
        // Uses the same condition as the box, so the menu never opens empty.
        ExposedDropdownMenu(expanded = terbuka && saran.isNotEmpty(), onDismissRequest = { terbuka = false }) {
            // A chosen suggestion replaces the whole text and puts the cursor after its last
            // character; "Kopi" gives TextRange(4). onValueChange runs before onSelect, so the
            // caller sees the new text when onSelect fires.
            saran.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item, style = MaterialTheme.typography.bodyMedium) },
                    onClick = {
                        onValueChange(TextFieldValue(item, TextRange(item.length)))
                        terbuka = false
                        onSelect()
                    },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                )
            }
        }
    }
}

/** Sakelar kecil dengan label di kanannya; tooltip opsional. */
@Composable
fun CommonCompactSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    tooltip: String? = null,
) {
    // The tooltip wraps the whole row, so it belongs to both the switch and its label.
    DenganTooltip(tooltip) {
        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
        ) {
            // scale only shrinks how the switch is drawn, not its measured size, so the row still
            // reserves the switch's full width before the label.
            Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier.scale(0.75f))
            Text(label, style = MaterialTheme.typography.bodySmall)
        }
    }
}
