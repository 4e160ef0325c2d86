package com.mirelix.ui.profiles

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.mirelix.data.db.entities.ProfileEntity
import com.mirelix.ui.components.EkhonColors

// Extracted from ProfileSwitcherScreen.kt — ProfileCard
internal class ProfileCardContent(private val isSelected: Boolean, private val profile: ProfileEntity) : @Composable (() -> Unit) {
    /**
     * Modifier order matters: background precedes padding, so the surface colour also fills the 20
     * dp padding. In the avatar, clip precedes background, so the tint stays circular. The name
     * shows nameBn when it is non-null, else name. Any language other than "bn" is labelled
     * English.
     */
    @Composable
    override fun invoke() = Column(
        modifier = Modifier
            .background(EkhonColors.surface)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Avatar
        Box(
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .background(EkhonColors.primary.copy(alpha = 0.2f))
                .then(
                    if (isSelected) Modifier.border(3.dp, EkhonColors.primary, CircleShape)
                    else Modifier
                ),
            contentAlignment = Alignment.Center
        ) {
            // An avatar key with no entry in AVATAR_EMOJIS falls back to the generic figure.
            Text(
                text = ProfileSwitcherViewModel.AVATAR_EMOJIS[profile.avatar] ?: "👤",
                fontSize = 36.sp
            )
        }

        // Profile name
        Text(
            text = profile.nameBn ?: profile.name,
            color = EkhonColors.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )

        // Language badge
        Text(
            text = if (profile.language == "bn") "বাংলা" else "English",
            color = EkhonColors.textSecondary,
            fontSize = 11.sp
        )
    }
}
