/*
 * Three reusable composable buttons share one pattern: each remembers a single
 * MutableInteractionSource, reads hover, focus or press state from it, and builds its visual as a
 * local composable lambda. That lambda is either wrapped in a TooltipBox showing a plain tooltip
 * or called directly. Style checks for glass and iOS pick colors, borders and shadows, and for
 * CustomButton they also pick between a hand-drawn clickable Box and a Material Button. In all
 * three, isLoading disables clicks and shows a spinner instead of the icon. The file-wide opt-in
 * covers the experimental Material 3 calls used here, such as the tooltip ones.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package snr.keikopos.global

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.style.glassBrushFromColor
import snr.keikopos.global.style.glassButtonGradient
import snr.keikopos.global.style.glassDangerGradient
import snr.keikopos.global.style.glassNeutralGradient
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.global.style.isIosStyle
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.theme.orangeMaterial

/**
 * Stylable Customizable Button component for reuse across app
  */
@Composable fun CustomButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    isLoading: Boolean = false,
    enabled: Boolean = true,
    containerColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f),
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    tooltip: String? = null,
    /** When true (default), the button fills available width; when false, it sizes to content. */
    fillMaxWidth: Boolean = true,
    variant: CustomButtonVariant = CustomButtonVariant.Primary,
    contentDescription: String? = null,
) {
    // The parameter is shadowed, so every later use of modifier carries the semantics. This
    // includes the outer tooltip Box, which means that when a tooltip is set the description sits
    // on that Box rather than on the button itself.
    val modifier = if (contentDescription == null) modifier else modifier.semantics { this.contentDescription = contentDescription }
    // If the passed modifier includes fillMaxWidth(), honor it even when fillMaxWidth is false.
    val isFillMaxWith: Boolean = fillMaxWidth || modifier.any { it.toString().contains("fillMaxWidth") }
    // The same source is handed to the clickable or the Button below, so the focus, hover and
    // press flows reflect real input on that element and trigger recomposition when they change.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()

    // Used to blend the disabled container color over the surface.
    val surfaceColor = MaterialTheme.colorScheme.surface
    // Disabled wins over every other case. A disabled button that is hovered still targets 0 dp,
    // while an enabled button that is pressed, focused or hovered targets 12 dp.
    val targetElevation = when {
        !enabled -> 0.dp
        isPressed -> 12.dp
        isFocused || isHovered -> 12.dp
        else -> 0.dp
    }
    // Animates between 0 and 12 dp instead of jumping. Only the non-glass path reads this value,
    // and it drops it to 0 when the iOS style is active.
    val animatedElevation by animateDpAsState(targetValue = targetElevation)
    val glass = isGlassStyle()
    val ios = isIosStyle()
    // In glass style, white replaces contentColor for the spinner, icon and text of the glass
    // path; the Material path never reads this value.
    val glassTextColor = if (glass) Color.White else contentColor

    // The other variants take their colors from the theme and ignore containerColor and
    // contentColor; only Primary uses the parameters.
    val resolvedContainerColor = when (variant) {
        CustomButtonVariant.Primary -> containerColor
        CustomButtonVariant.Danger -> MaterialTheme.colorScheme.error
        CustomButtonVariant.Neutral -> MaterialTheme.colorScheme.surfaceVariant
        CustomButtonVariant.Success -> KeikoTheme.extraColors.success
        CustomButtonVariant.Warning -> orangeMaterial
    }
    // Success and Warning always get white content, whatever contentColor the caller passed.
    val resolvedContentColor = when (variant) {
        CustomButtonVariant.Primary -> contentColor
        CustomButtonVariant.Danger -> MaterialTheme.colorScheme.onError
        CustomButtonVariant.Neutral -> MaterialTheme.colorScheme.onSurfaceVariant
        CustomButtonVariant.Success, CustomButtonVariant.Warning -> Color.White
    }
    // This rebuilds the default so Primary can tell whether the caller changed containerColor. A
    // caller who explicitly passes the same color, primary at alpha 0.8, is also treated as the
    // default and gets the shared glass gradient.
    val defaultPrimaryContainer = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
    // Success and Warning derive their brush from the theme-resolved color, because containerColor
    // is ignored for those variants.
    val glassButtonBrush = when (variant) {
        CustomButtonVariant.Primary ->
            if (containerColor == defaultPrimaryContainer) glassButtonGradient else glassBrushFromColor(containerColor)
        CustomButtonVariant.Danger -> glassDangerGradient
        CustomButtonVariant.Neutral -> glassNeutralGradient
        CustomButtonVariant.Success, CustomButtonVariant.Warning -> glassBrushFromColor(resolvedContainerColor)
    }



    // The lambda takes its own Modifier so the tooltip branch can pass an empty one while the
    // outer Box holds the caller's modifier, keeping it from being applied twice. Width filling
    // still reaches the inner button through isFillMaxWith.
    val button: @Composable (Modifier) -> Unit = { modifier: Modifier ->
        if (glass) {
            // Glass-style button: gradient fill, translucent border, white text.
            val baseGlassModifier = modifier
                .then(if (isFillMaxWith) Modifier.fillMaxWidth() else Modifier)
                .defaultMinSize(minHeight = 40.dp)
                .clip(RoundedCornerShape(CommonUiDimens.cornerMd))
                .background(brush = glassButtonBrush, shape = RoundedCornerShape(CommonUiDimens.cornerMd))
                .border(
                    width = 1.dp,
                    color = Color.White.copy(alpha = 0.25f),
                    shape = RoundedCornerShape(CommonUiDimens.cornerMd)
                )
                .alpha(if (enabled && !isLoading) 1.0f else 0.5f)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled && !isLoading,
                    onClick = onClick
                )
            // Clip comes before background so the gradient respects the rounded corners. Alpha
            // dims everything to 0.5 while disabled or loading. The clickable has no indication,
            // so this path shows no ripple or elevation feedback. Padding is added after clickable
            // so the padded edge stays clickable.
            Box(
                modifier = baseGlassModifier.padding(horizontal = 12.dp, vertical = 0.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The spinner takes the icon's slot. It is 16 dp with an 8 dp gap, compared
                    // with the 24 dp icon and its 4 dp gap.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = glassTextColor,
                            strokeWidth = 2.dp
                        )
                        Spacer(Modifier.width(8.dp))
                    } else if (icon != null) {
                        // The description is null because the text beside the icon already labels
                        // the button.
                        Icon(imageVector = icon, contentDescription = null, tint = glassTextColor, modifier = Modifier.size(24.dp))
                        Spacer(Modifier.width(4.dp))
                    }

                    Text(
                        text = text,
                        color = glassTextColor,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                }
            }
        } else {
            // The disabled container is a half-transparent container color blended over the surface.
            // Fill the width only when requested and keep a minimum height.
            val baseModifier = modifier
                .then(if (isFillMaxWith) Modifier.fillMaxWidth() else Modifier)
                .defaultMinSize(minHeight = 40.dp)
                .shadow(
                    elevation = if (ios) 0.dp else animatedElevation,
                    shape = RoundedCornerShape(if (ios) CommonUiDimens.cornerSm else CommonUiDimens.cornerMd),
                    clip = false
                )

            // Every Material elevation is forced to 0 dp, so the only shadow is the modifier
            // shadow driven by animatedElevation. Under iOS that shadow uses the small corner
            // radius while the button shape keeps cornerMd.
            Button(
                onClick = onClick,
                modifier = baseModifier,
                enabled = enabled && !isLoading,
                shape = RoundedCornerShape(CommonUiDimens.cornerMd),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (ios) resolvedContainerColor.copy(alpha = 1.0f) else resolvedContainerColor,
                    contentColor = resolvedContentColor,
                    disabledContainerColor = resolvedContainerColor
                        .copy(alpha = 0.5f)
                        .compositeOver(surfaceColor)
                ),
                elevation = ButtonDefaults.buttonElevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 0.dp,
                    focusedElevation = 0.dp,
                    hoveredElevation = 0.dp,
                    disabledElevation = 0.dp
                ),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                interactionSource = interactionSource
            ) {
                // Same spinner and spacing rules as the glass path, but the spinner is tinted with
                // the resolved content color.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = resolvedContentColor,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                } else if (icon != null) {
                    // No tint is passed, so the icon takes the Button's content color, which is
                    // resolvedContentColor.
                    Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(24.dp))
                    Spacer(Modifier.width(4.dp))
                }
                // No color is passed either, so the text also inherits the Button's content color,
                // enabled or disabled.
                Text(
                    text = text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }

    // When a tooltip is set, the caller's modifier goes on a wrapper Box. propagateMinConstraints
    // hands that Box's minimum size down to the tooltip content, so a size set by the caller still
    // applies to the button drawn inside.
    if (tooltip != null) {
        Box(modifier = modifier, contentAlignment = Alignment.TopStart, propagateMinConstraints = true) {
            TooltipBox(
                positionProvider = TooltipDefaults.rememberTooltipPositionProvider(),
                tooltip = {
                    PlainTooltip {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            // The tooltip shows the button text as a title above the tooltip body.
                            Text(text = text, style = MaterialTheme.typography.labelMedium)
                            Spacer(Modifier.height(2.dp))
                            Text(text = tooltip, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                },
                state = rememberTooltipState(),
                content = { button(Modifier) }
            )
        }
    } else {
        // Without a tooltip the caller's modifier, including any added semantics, is applied to
        // the button directly.
        button(modifier)
    }
}

/**
 * Stylable Customizable OutlinedButton component
  */
@Composable fun CustomOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    isLoading: Boolean = false,
    enabled: Boolean = true,
    contentColor: Color = MaterialTheme.colorScheme.primary,
    containerColor: Color? = null,
    tooltip: String? = null,
    smallButton: Boolean = false,
    /** Warna garis tepi saat tidak fokus (bawaan: outline tema). */
    borderColor: Color? = null,
) {
    // Only focus is tracked here; it changes the container and border colors below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Used to blend the focused container color over the surface.
    val surfaceColor = MaterialTheme.colorScheme.surface
    val glass = isGlassStyle()

    // A small button only guarantees a 32 dp height with no minimum width. Otherwise the button is
    // at least 120 dp wide and 40 dp high. sizeIn sets minimums only, so larger sizes from the
    // caller's modifier still apply.
    val button: @Composable (Modifier) -> Unit = { modifier: Modifier ->
        OutlinedButton(
            onClick = onClick,
            modifier = modifier
                .then(
                    if (smallButton) { Modifier.sizeIn(minHeight = 32.dp) }
                    else { Modifier.sizeIn(minWidth = 120.dp, minHeight = 40.dp) }
                ),
            enabled = enabled && !isLoading,
            shape = RoundedCornerShape(CommonUiDimens.cornerMd),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = when {
                    // The first matching case wins. For example, a non-glass, non-iOS button that
                    // is focused, with containerColor null and contentColor primary, gets primary
                    // at 40 percent alpha blended over the surface.
                    glass && isFocused -> KeikoTheme.extraColors.inputContainerFocused
                    glass -> KeikoTheme.extraColors.inputContainer
                    // In iOS style the container ignores focus and containerColor and always uses
                    // the input container color.
                    isIosStyle() -> KeikoTheme.extraColors.inputContainer
                    isFocused -> (containerColor ?: contentColor)
                        .copy(alpha = 0.4f)
                        .compositeOver(surfaceColor)
                    // An explicit containerColor only shows when none of the style or focus cases
                    // above match.
                    containerColor != null -> containerColor
                    else -> Color.Transparent
                },
                contentColor = contentColor
            ),
            border = BorderStroke(
                width = 1.dp,
                color = when {
                    // Focus turns the border to contentColor in both glass and plain styles.
                    // borderColor is used only in the final fallback, so glass, iOS and focused
                    // states ignore it.
                    glass && isFocused -> contentColor
                    glass -> KeikoTheme.extraColors.surfaceBorder
                    // iOS style hides the border by making it transparent, but its 1 dp width is
                    // still there.
                    isIosStyle() -> Color.Transparent
                    isFocused -> contentColor
                    else -> borderColor ?: MaterialTheme.colorScheme.outline
                }
            ),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
            interactionSource = interactionSource
            )  {
                // The spinner replaces the icon and is tinted with contentColor, matching the
                // text.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = contentColor,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                } else if (icon != null) {
                    // The icon is 18 dp here, smaller than the 24 dp icon in CustomButton, and
                    // takes its tint from the button's content color.
                    Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                }
                Text(
                    text = text,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
        }
    }

    // Unlike CustomButton there is no wrapping Box: the caller's modifier is applied to the button
    // inside the TooltipBox.
    if (tooltip != null) {
            TooltipBox(
                positionProvider = TooltipDefaults.rememberTooltipPositionProvider(),
                tooltip = {
                    PlainTooltip {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Text(text = text, style = MaterialTheme.typography.labelMedium)
                            Spacer(Modifier.height(2.dp))
                            Text(text = tooltip, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                },
                state = rememberTooltipState(),
                content = { button(modifier) }
            )
        } else {
            // Without a tooltip the same lambda receives the caller's modifier directly.
            button(modifier)
        }
    }

/**
 * A reusable, styled IconButton.
 *
 * @param icon The icon to display.
 * @param onClick Lambda to handle click events.
 * @param contentDescription Accessibility description for the icon (also the tooltip title).
 * @param modifier Modifier for the button.
 * @param tint The color of the icon.
 * @param size The total size of the touchable area.
 * @param padding The padding between the container edge and the icon.
 * @param enabled Whether the button is enabled.
 */
@Composable fun CustomIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    tint: Color = MaterialTheme.colorScheme.primary,
    size: Dp = 38.dp,
    padding: Dp = 8.dp,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    tooltip: String? = null,
    isScaleOnHoverEnabled: Boolean = true
) {
    // Only hover is tracked; it drives the scale animation below.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()

    // On Android phone landscape, reduce icon button container size noticeably and tighten padding
    // to conserve space.
    val isCompact = CommonUiDimens.isAndroidPhoneLandscapeState()
    // Compact mode overrides the caller's size and padding with fixed values: a 28 dp box with
    // 1 dp padding leaves the icon 26 dp.
    val effectiveContainerSize = if (isCompact) 28.dp else size
    val effectivePadding = if (isCompact) 1.dp else padding

    // The target is 1.15 only when hovered, scaling is allowed, the button is enabled and it is
    // not loading. For example, a 38 dp button appears about 43.7 dp wide at full scale.
    val scale by animateFloatAsState(
        targetValue = if (isHovered && isScaleOnHoverEnabled && enabled && !isLoading) 1.15f else 1f,
        label = "IconButtonScale"
    )

    // No Modifier parameter is needed because the lambda captures the caller's modifier. Both
    // branches below call it, so the modifier is applied once.
    val button: @Composable () -> Unit = {
        Box(
            modifier = modifier
                .size(effectiveContainerSize)
                .graphicsLayer {
                    // Scaling happens in the graphics layer, so the laid-out size stays at
                    // effectiveContainerSize and neighbouring elements do not move.
                    scaleX = scale
                    scaleY = scale
                }
                .clickable(
                    interactionSource = interactionSource,
                    indication = null, // no ripple/background indication
                    enabled = enabled && !isLoading,
                    onClick = onClick
                )
                // Padding after clickable keeps the whole container clickable.
                .padding(effectivePadding)
                .platformHoverIcon(),
            contentAlignment = Alignment.Center // Center the icon within the Box
        ) {
            // The spinner has a fixed size of 24 dp, or 16 dp in compact mode, rather than filling
            // the padded area the way the icon does.
            if (isLoading) {
                CircularProgressIndicator(
                    // Smaller spinner in compact mode.
                    modifier = Modifier.size(if (isCompact) 16.dp else 24.dp),
                    color = tint,
                    strokeWidth = 2.dp
                )
            } else {
                // This is the only button here whose icon carries the content description, because
                // there is no text label beside it.
                Icon(
                    imageVector = icon,
                    contentDescription = contentDescription,
                    // The icon fills the padded container.
                    modifier = Modifier.fillMaxSize(),
                    // Slightly fade icon when disabled to improve subdued state feedback.
                    tint = if (enabled) tint else MaterialTheme.colorScheme.outline.copy(alpha = 0.45f)
                )
            }
        }
    }

    // The TooltipBox wraps the button lambda, which already holds the caller's modifier, so no
    // extra wrapper is used.
    if (tooltip != null) {
        TooltipBox(
            positionProvider = TooltipDefaults.rememberTooltipPositionProvider(),
            tooltip = {
                PlainTooltip {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // The title line appears only when a content description exists. The 2 dp
                        // spacer is emitted either way, so the body sits 2 dp lower even when
                        // there is no title.
                        if (contentDescription != null) {
                            Text(text = contentDescription, style = MaterialTheme.typography.labelMedium)
                        }
                        Spacer(Modifier.height(2.dp))
                        Text(text = tooltip, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            state = rememberTooltipState(),
            content = { button() }
        )
    } else {
        // Without a tooltip the button is emitted on its own.
        button()
    }
}
