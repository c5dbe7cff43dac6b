package snr.sollero.feature.registrasi

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.sollero.data.TipeUsahaInfo
import snr.sollero.global.CommonSurfaceCard
import snr.sollero.global.CommonUiDimens
import snr.sollero.theme.garisTegas

/**
 * Shows the current step as "Langkah n dari total" next to a progress bar that takes the rest of
 * the row.
 */
@Composable
private fun IndikatorLangkah(langkah: LangkahRegistrasi) {
    val nomor = AlurRegistrasi.nomor(langkah)
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "Langkah $nomor dari ${AlurRegistrasi.total}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp
        )
        Spacer(Modifier.width(8.dp))
        // The bar fills to nomor divided by total, so step 2 of 4 draws 0.5 of its width; the
        // label above shows the same two numbers.
        LinearProgressIndicator(
            progress = { nomor.toFloat() / AlurRegistrasi.total.toFloat() },
            modifier = Modifier
                .weight(1f)
                .height(6.dp),
            strokeCap = StrokeCap.Round
        )
    }
}

/** Kartu ringkas untuk pilihan tipe usaha (radio + judul + penjelasan singkat). */
@Composable
private fun KartuTipeUsaha(
    info: TipeUsahaInfo,
    terpilih: Boolean,
    onClick: () -> Unit
) {
    CommonSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (terpilih) {
                    // Only the selected card gets the 1dp border, drawn with the same corner
                    // radius as the card so the outline follows its edge.
                    Modifier.border(
                        1.dp,
                        garisTegas(MaterialTheme.colorScheme.primary),
                        RoundedCornerShape(CommonUiDimens.cornerSm)
                    )
                } else {
                    // The empty Modifier makes then() add nothing, so an unselected card keeps
                    // only fillMaxWidth.
                    Modifier
                }
            ),
        onClick = onClick
    ) {
        // Top alignment keeps the radio beside the title while the description text wraps over
        // several lines below it.
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            // The radio gets the same onClick as the card, so tapping either one makes the same
            // selection.
            RadioButton(selected = terpilih, onClick = onClick)
            Spacer(Modifier.width(4.dp))
            // weight(1f) gives the text column the width left after the radio, so long text wraps
            // inside the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(info.nama, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(2.dp))
                Text(
                    info.ringkas,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(4.dp))
                // Penjelasan detail.
                Text(
                    info.penjelasan,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp
                )
                // The spacer and the example line appear only when contoh has items, so an empty
                // list leaves no "Contoh:" label and no extra gap.
                if (info.contoh.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Contoh: " + info.contoh.joinToString(", "),
                        color = MaterialTheme.colorScheme.secondary,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}

/**
 * Kartu opsi ringkas dengan radio (label judul + rincian + tag opsional).
 */
@Composable
private fun KartuPilihan(
    judul: String,
    ringkas: String,
    detail: String?,
    terpilih: Boolean,
    onClick: () -> Unit
) {
    CommonSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (terpilih) {
                    Modifier.border(
                        1.dp,
                        garisTegas(MaterialTheme.colorScheme.primary),
                        RoundedCornerShape(CommonUiDimens.cornerSm)
                    )
                } else {
                    Modifier
                }
            ),
        onClick = onClick
    ) {
        // Unlike the business-type card, this card centres the radio vertically because its
        // content is only a title row and one summary line.
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = terpilih, onClick = onClick)
            Spacer(Modifier.width(4.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(judul, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    // When detail is null, both its spacer and its text are left out and the title
                    // stands alone.
                    if (detail != null) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            detail,
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 11.sp
                        )
                    }
                }
                Spacer(Modifier.height(2.dp))
                Text(
                    ringkas,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        }
    }
}
