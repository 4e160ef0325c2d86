/*
 * Renders a TV account page: a header row with a back card and a title, then a scrollable list of
 * three sections for profile, subscription state and a logout action. AccountScreen reads flows
 * from AccountViewModel through collectAsState, so each emission recomposes the text that reads
 * it. Sections are built from the private AccountSection wrapper, which puts a title over a
 * rounded surface column, and from AccountRow, which places a label and an optional value at
 * opposite edges. Logout is passed to the view model together with the onLoggedOut callback, so
 * what happens after logout rests on when the view model invokes it.
 */
package com.mirelix.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Text
import com.mirelix.R
import com.mirelix.ui.components.EkhonColors
import com.mirelix.ui.components.FocusableCard
import com.mirelix.ui.theme.EkhonDimens
import com.mirelix.ui.theme.EkhonTypography
import com.mirelix.ui.theme.scaled

@Composable
fun AccountScreen(
    onLoggedOut: () -> Unit,
    onBack: () -> Unit,
    viewModel: AccountViewModel = hiltViewModel()
) {
    // These two are collected at screen level so both stay in scope for the subscription item, and
    // they update whenever the view model's flows emit.
    val hasActiveSubscription by viewModel.hasActiveSubscription.collectAsState()
    val subscriptionPlanName by viewModel.subscriptionPlanName.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EkhonColors.background)
            .padding(EkhonDimens.screenPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(bottom = 32.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            FocusableCard(onClick = onBack) {
                Text(
                    text = stringResource(id = R.string.back_button),
                    style = EkhonTypography.titleMedium.scaled(),
                    color = EkhonColors.textPrimary
                )
            }
            Spacer(modifier = Modifier.width(24.dp))
            Text(
                text = stringResource(id = R.string.account),
                style = EkhonTypography.headlineLarge.scaled(),
                color = EkhonColors.textPrimary
            )
        }
        // weight(1f) gives the list the height left over after the header row, so the list scrolls
        // inside the screen instead of running past it.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(EkhonDimens.itemSpacing)
        ) {
            item {
                // userName is collected inside the item lambda, so a change to it recomposes this
                // item rather than the whole screen.
                val userName by viewModel.userName.collectAsState()
                AccountSection(title = stringResource(id = R.string.profile)) {
                    AccountRow(label = stringResource(id = R.string.display_name_placeholder), value = userName)
                    // getAccountEmail is a plain call rather than collected state, so the shown
                    // email is read again only when this item recomposes for some other reason.
                    AccountRow(label = stringResource(id = R.string.email_placeholder), value = viewModel.getAccountEmail())
                }
            }
            
            item {
                AccountSection(title = stringResource(id = R.string.subscription_status)) {
                    AccountRow(
                        label = if (hasActiveSubscription) {
                            stringResource(id = R.string.active_subscription)
                        } else {
                            stringResource(id = R.string.no_subscription)
                        },
                        value = subscriptionPlanName ?: ""
                    )
                }
            }
            
            item {
                AccountSection(title = stringResource(id = R.string.account)) {
                    // The click hands onLoggedOut to the view model rather than calling it here.
                    FocusableCard(onClick = {
                        viewModel.logout(onLoggedOut)
                    }) {
                        Text(
                            text = stringResource(id = R.string.logout),
                            style = EkhonTypography.titleMedium.scaled(),
                            color = EkhonColors.textPrimary
                        )
                    }
                }
            }
        }
    }
}

/**
 * Puts a secondary-coloured title above a full-width rounded surface; content runs in ColumnScope,
 * so children can use column-only modifiers.
 */
@Composable
private fun AccountSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(EkhonDimens.smallSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            style = EkhonTypography.bodyLarge.scaled(),
            color = EkhonColors.textSecondary,
            modifier = Modifier.padding(bottom = EkhonDimens.tinySpacing)
        )
        // clip comes before background so the surface colour is cut to the rounded corners, and
        // padding comes after so content is inset within the coloured area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(EkhonDimens.cornerRadius))
                .background(EkhonColors.surface)
                .padding(EkhonDimens.itemSpacing),
            verticalArrangement = Arrangement.spacedBy(EkhonDimens.innerPadding),
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}

@Composable
private fun AccountRow(label: String, value: String) {
    // SpaceBetween pushes the label to the start edge and the value to the end edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = EkhonDimens.tinySpacing),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            style = EkhonTypography.titleMedium.scaled(),
            color = EkhonColors.textPrimary
        )
        // Empty or whitespace-only values skip the second Text; for example, a missing plan name
        // arrives as "" and leaves only the label.
        if (value.isNotBlank()) {
            Text(
                text = value,
                style = EkhonTypography.bodyLarge.scaled(),
                color = EkhonColors.textSecondary
            )
        }
    }
}
