// Stand-in for androidx.tv:tv-material (not served here): only the members this app calls, built on Compose foundation and material3.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme as M3Theme

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current
) = androidx.compose.material3.Text(
    text = text,
    modifier = modifier,
    color = color,
    fontSize = fontSize,
    fontWeight = fontWeight,
    fontFamily = fontFamily,
    letterSpacing = letterSpacing,
    textAlign = textAlign,
    lineHeight = lineHeight,
    overflow = overflow,
    maxLines = maxLines,
    style = style
)

/**
 * Every colour must be passed here and the result is Compose material3's ColorScheme, whereas
 * tv-material's darkColorScheme gives each colour a default and builds its own
 * androidx.tv.material3.ColorScheme.
 */
fun darkColorScheme(
    primary: Color,
    onPrimary: Color,
    secondary: Color,
    onSecondary: Color,
    background: Color,
    onBackground: Color,
    surface: Color,
    onSurface: Color,
    surfaceVariant: Color,
    onSurfaceVariant: Color,
    error: Color,
    onError: Color
): ColorScheme = androidx.compose.material3.darkColorScheme(
    primary = primary,
    onPrimary = onPrimary,
    secondary = secondary,
    onSecondary = onSecondary,
    background = background,
    onBackground = onBackground,
    surface = surface,
    onSurface = onSurface,
    surfaceVariant = surfaceVariant,
    onSurfaceVariant = onSurfaceVariant,
    error = error,
    onError = onError
)

/** Material3 theme whose uncoloured text takes onSurface, as on a dark TV screen. */
@Composable
fun MaterialTheme(colorScheme: ColorScheme, content: @Composable () -> Unit) {
    M3Theme(colorScheme = colorScheme) {
        CompositionLocalProvider(LocalContentColor provides colorScheme.onSurface, content = content)
    }
}

/** A border and its shape. */
class Border(val border: BorderStroke, val shape: Shape)

class ButtonColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color
)

/** [focusedBorder] is drawn while the button has focus; none at rest. */
class ButtonBorder(val focusedBorder: Border?)

object ButtonDefaults {
    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = M3Theme.colorScheme.surfaceVariant,
        contentColor: Color = M3Theme.colorScheme.onSurface,
        focusedContainerColor: Color = M3Theme.colorScheme.primary,
        focusedContentColor: Color = M3Theme.colorScheme.onPrimary
    ) = ButtonColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    fun border(focusedBorder: Border? = null) = ButtonBorder(focusedBorder)
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = ButtonDefaults.colors(),
    border: ButtonBorder = ButtonDefaults.border(),
    content: @Composable RowScope.() -> Unit
) {
    val shape = RoundedCornerShape(8.dp)
    // The button keeps its size when focused and shows no press indication, and its shape is fixed
    // at 8.dp corners; tv-material's Button scales up on focus and takes its shape as a parameter.
    FocusSurface(onClick, modifier, shape, border.focusedBorder) { focused ->
        Row(
            modifier = Modifier
                .background(if (focused) colors.focusedContainerColor else colors.containerColor, shape)
                .defaultMinSize(minHeight = 40.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CompositionLocalProvider(
                LocalContentColor provides if (focused) colors.focusedContentColor else colors.contentColor
            ) { content() }
        }
    }
}

class CardShape(val shape: Shape)

/** [focusedBorder] is drawn while the card has focus; none at rest. */
class CardBorder(val focusedBorder: Border?)

object CardDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = CardShape(shape)

    fun border(focusedBorder: Border? = null) = CardBorder(focusedBorder)
}

/** A card that is all image, with the title laid over its bottom edge. */
@Composable
fun CompactCard(
    onClick: () -> Unit,
    image: @Composable BoxScope.() -> Unit,
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    shape: CardShape = CardDefaults.shape(),
    border: CardBorder = CardDefaults.border()
) {
    // The card keeps its size when focused and draws the title straight over the image, whereas
    // tv-material's CompactCard scales up on focus and darkens the image under the title with a
    // gradient.
    FocusSurface(onClick, modifier, shape.shape, border.focusedBorder) {
        Box(Modifier.background(M3Theme.colorScheme.surfaceVariant, shape.shape)) {
            image()
            Box(Modifier.align(Alignment.BottomStart).padding(12.dp)) { title() }
        }
    }
}

/**
 * Focusable, clickable box (touch, Enter and D-pad centre) clipped to [shape]; [content] learns
 * whether it has focus, and [focusedBorder] is drawn over it while it has.
 */
@Composable
private fun FocusSurface(
    onClick: () -> Unit,
    modifier: Modifier,
    shape: Shape,
    focusedBorder: Border?,
    content: @Composable (focused: Boolean) -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    Box(
        modifier = modifier
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .clip(shape)
            .then(
                if (focused && focusedBorder != null) {
                    Modifier.border(focusedBorder.border, focusedBorder.shape)
                } else {
                    Modifier
                }
            ),
        propagateMinConstraints = true
    ) {
        content(focused)
    }
}
