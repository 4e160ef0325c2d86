/*
 * Shows a logo made of a square icon painted on a canvas, a bold title beside it and, if asked, a
 * smaller tagline centred underneath. AppLogo turns the chosen AppLogoSize into three values: an
 * icon size, a title font size and the gap between icon and title. It passes the icon size to the
 * private FlagIcon. FlagIcon works out every shape from its canvas width and height, so the icon
 * keeps its proportions at any size.
 */
package com.mirelix.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.mirelix.ui.theme.notoSansBengali

@Composable
fun AppLogo(
    modifier: Modifier = Modifier,
    size: AppLogoSize = AppLogoSize.Medium,
    showTagline: Boolean = false,
) {
    // Each of these vals is set exactly once by the when below, which covers every case; adding an
    // AppLogoSize value without a branch stops this from compiling.
    val iconSize: Dp
    val textSize: TextUnit
    val spacing: Dp
    when (size) {
        AppLogoSize.Large -> { iconSize = 56.dp; textSize = 40.sp; spacing = 16.dp }
        AppLogoSize.Medium -> { iconSize = 36.dp; textSize = 28.sp; spacing = 10.dp }
        AppLogoSize.Small -> { iconSize = 24.dp; textSize = 20.sp; spacing = 8.dp }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(spacing),
        ) {
            FlagIcon(size = iconSize)
            Text(
                text = "বাবাটিভি",
                color = EkhonColors.TextPrimary,
                fontSize = textSize,
                fontWeight = FontWeight.Bold,
                fontFamily = notoSansBengali,
            )
        }

        if (showTagline) {
            Spacer(modifier = Modifier.height(4.dp))
            // The tagline is 0.4 times the title size, so Large gives 40sp → 16sp and Small gives
            // 20sp → 8sp.
            Text(
                text = "বাংলাদেশের সরাসরি টিভি",
                color = EkhonColors.TextSecondary,
                fontSize = (textSize.value * 0.4f).sp,
                fontWeight = FontWeight.Normal,
                fontFamily = notoSansBengali,
            )
        }
    }
}

@Composable
private fun FlagIcon(size: Dp) {
    val green = Color(0xFF006A4E)
    val red = Color(0xFFF42A41)
    val white = Color.White

    Canvas(modifier = Modifier.size(size)) {
        // The Dp parameter also named size hides the canvas size, so this.size is needed to get
        // the drawing area in pixels.
        val w = this.size.width
        val h = this.size.height

        // Flag background (rounded square effect via full flag)
        drawRoundRect(
            color = green,
            topLeft = Offset.Zero,
            size = Size(w, h),
            cornerRadius = CornerRadius(w * 0.12f),
        )

        // Red circle slightly offset left of center
        val circleRadius = w * 0.30f
        // On a 100px-wide canvas the radius is 30 and the centre x is 45, so the circle runs from
        // x=15 to x=75.
        val circleCenterX = w * 0.45f
        val circleCenterY = h * 0.50f
        drawCircle(
            color = red,
            radius = circleRadius,
            center = Offset(circleCenterX, circleCenterY),
        )

        // Play triangle centered on the red circle
        val triSize = circleRadius * 0.65f
        // The tip points sit at -0.40 and +0.60 of triSize around a point moved 0.10·triSize to
        // the right, so the triangle's centroid lands just right of the circle centre.
        val triCenterX = circleCenterX + triSize * 0.10f
        val triCenterY = circleCenterY
        val path = Path().apply {
            moveTo(triCenterX - triSize * 0.40f, triCenterY - triSize * 0.55f)
            lineTo(triCenterX + triSize * 0.60f, triCenterY)
            lineTo(triCenterX - triSize * 0.40f, triCenterY + triSize * 0.55f)
            close()
        }
        // The triangle is drawn last so it paints over the red circle.
        drawPath(path = path, color = white)
    }
}
