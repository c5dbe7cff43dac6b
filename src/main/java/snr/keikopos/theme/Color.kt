/*
 * Package-level colour constants for the theme variants, grouped by variant. They are read
 * directly from anywhere in snr.keikopos.theme. Several of them also feed statusRona, so changing
 * a value here changes status badges as well as the variant it is listed under.
 */
package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

// ── Warna merek & aksen (dipakai di semua varian) ───────────────────────────

/** Warna utama bawaan; diganti oleh warna pilihan pengguna lewat [customPrimaryOrNull]. */
val primary = Color(0xFF1E6FD9)
val violet = Color(0xFF7C4DFF)
/**
 * statusRona uses this for pending, debt and draft statuses.
 */
val orangeMaterial = Color(0xFFF57C00)
val orangeSoft = Color(0xFFFFB74D)
/**
 * statusRona uses this for paid, active and completed statuses.
 */
val successSoft = Color(0xFF2E9E5B)
/**
 * statusRona uses this for deleted, cancelled, failed and expired statuses.
 */
val errorSoft = Color(0xFFD84A4A)
val neonAqua = Color(0xFF00A8B5)
val night800 = Color(0xFF1F2937)

// ── Material terang ─────────────────────────────────────────────────────────
val lightBackground = Color(0xFFF4F6FA)
val lightSurface = Color(0xFFFFFFFF)
val lightSurfaceAlt = Color(0xFFE8EEF7)
val lightSurfaceLow = Color(0xFFDDE3EC)
val lightOnSurface = Color(0xFF1B2330)
val lightOnSurfaceVariant = Color(0xFF4A5568)

// ── Material gelap ──────────────────────────────────────────────────────────
val darkBackground = Color(0xFF10141B)
val surfaceDark = Color(0xFF181E27)
val surfaceDarkLow = Color(0xFF212935)
val surfaceDarkHigh = Color(0xFF2C3644)
val textHighDark = Color(0xFFE8EDF4)
val textMediumDark = Color(0xFFB3BECC)
val textMutedDark = Color(0xFF7D8898)

// ── iOS terang (warna sistem) ───────────────────────────────────────────────
val iosLightPrimary = Color(0xFF007AFF)
/**
 * Holds the same value as iosLightPrimary but is a separate constant, so editing one does not
 * change the other.
 */
val iosLightBlue = Color(0xFF007AFF)
val iosLightIndigo = Color(0xFF5856D6)
val iosLightBackground = Color(0xFFF2F2F7)
val iosLightSurface = Color(0xFFFFFFFF)
/**
 * Holds the same value as iosLightBackground, so a secondary surface does not stand out from the
 * background.
 */
val iosLightSurfaceSecondary = Color(0xFFF2F2F7)
val iosLightLabel = Color(0xFF000000)
val iosLightSecondaryLabel = Color(0x993C3C43)
val iosLightTertiaryLabel = Color(0x4D3C3C43)
val iosLightSeparator = Color(0x4A3C3C43)
/** Isian kolom input gaya iOS (tanpa garis tepi). */
val iosLightFill = Color(0x1F787880)
val iosLightRed = Color(0xFFFF3B30)
val iosLightGreen = Color(0xFF34C759)
val iosLightOrange = Color(0xFFFF9500)
val iosLightTeal = Color(0xFF30B0C7)

// ── iOS gelap (warna sistem) ────────────────────────────────────────────────
val iosDarkPrimary = Color(0xFF0A84FF)
/**
 * Holds the same value as iosDarkPrimary but is a separate constant, so editing one does not
 * change the other.
 */
val iosDarkBlue = Color(0xFF0A84FF)
val iosDarkIndigo = Color(0xFF5E5CE6)
val iosDarkBackground = Color(0xFF000000)
val iosDarkSurface = Color(0xFF1C1C1E)
val iosDarkSurfaceSecondary = Color(0xFF2C2C2E)
val iosDarkLabel = Color(0xFFFFFFFF)
val iosDarkSecondaryLabel = Color(0x99EBEBF5)
val iosDarkTertiaryLabel = Color(0x4DEBEBF5)
val iosDarkSeparator = Color(0x99545458)
val iosDarkFill = Color(0x3D767680)
val iosDarkRed = Color(0xFFFF453A)
val iosDarkGreen = Color(0xFF30D158)
val iosDarkOrange = Color(0xFFFF9F0A)
val iosDarkTeal = Color(0xFF40C8E0)

// ── Glass gelap ─────────────────────────────────────────────────────────────
val glassPrimary = Color(0xFF5CC8FF)
/**
 * The glass dark and glass light groups define the same set of roles, so a colour added to one
 * variant usually needs a matching entry in the other.
 */
val glassSecondary = Color(0xFFA78BFA)
val glassTertiary = Color(0xFFFFB870)
val glassBackground = Color(0xFF0B1026)
val glassSurface = Color(0xFF161D3A)
val glassSurfaceAlt = Color(0xFF1F2850)
val glassText = Color(0xFFEAF0FF)
val glassTextDim = Color(0xFFA9B4D6)
val glassError = Color(0xFFFF6B8B)
val glassOutline = Color(0xFF4A5685)
val glassSuccess = Color(0xFF4ADE9B)

// ── Glass terang ────────────────────────────────────────────────────────────
val glassLightPrimary = Color(0xFF2563EB)
val glassLightSecondary = Color(0xFF7C3AED)
val glassLightTertiary = Color(0xFFD97706)
val glassLightBackground = Color(0xFFEEF2FB)
val glassLightSurface = Color(0xFFFFFFFF)
val glassLightSurfaceAlt = Color(0xFFE4EAF7)
val glassLightText = Color(0xFF141B34)
val glassLightTextDim = Color(0xFF52607F)
val glassLightError = Color(0xFFDC2652)
val glassLightOutline = Color(0xFFC9D3E8)
val glassLightSuccess = Color(0xFF15935A)
