package com.mirelix.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Text

@Composable
fun ReportContentDialog(
    channelName: String,
    onDismiss: () -> Unit,
    onReport: (reason: String, detail: String?) -> Unit
) {
    // Both values live in remember and reset only when this composable leaves the composition. If
    // the caller keeps it composed while hidden, the last selection and submitted state carry
    // over.
    var selectedReason by remember { mutableStateOf<String?>(null) }
    var submitted by remember { mutableStateOf(false) }

    // When submitted flips to true, the card shrinks to 95% of its size. The 0.7 damping ratio
    // lets it overshoot slightly before settling.
    val scale by animateFloatAsState(
        targetValue = if (submitted) 0.95f else 1f,
        animationSpec = spring(dampingRatio = 0.7f),
        label = "dialogScale"
    )

    // Back or an outside tap calls onDismiss in both states. Dismissing after submitting does not
    // undo the report already sent through onReport.
    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .scale(scale)
                .fillMaxWidth(0.5f)
                .background(
                    Color(0xFF1E2130),
                    RoundedCornerShape(16.dp)
                )
                .border(1.dp, Color(0xFF2A2D3E), RoundedCornerShape(16.dp))
                .padding(24.dp)
                .semantics { contentDescription = "Report content dialog for $channelName" }
        ) {
            if (submitted) {
                // ✔ ধন্যবাদ / Thank you confirmation
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "ধন্যবাদ",
                        color = Color(0xFF00A67E),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Thank you for your report",
                        color = Color(0xFF9AA0AC),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    // Submitting has already happened by this point, so OK only closes the dialog.
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier.semantics { contentDescription = "Close report dialog" }
                    ) {
                        Text("ঠিক আছে / OK")
                    }
                }
            } else {
                // Report reason selection
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Header
                    Text(
                        text = "Report: $channelName",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "বিষয়বস্তু রিপোর্ট করুন",
                        color = Color(0xFF9AA0AC),
                        fontSize = 14.sp
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Reason list
                    for (reason in REPORT_REASONS) {
                        // Selection is matched by id, so ids in REPORT_REASONS must be unique. A
                        // duplicate would highlight two rows at once and report the same id for
                        // both.
                        val selected = selectedReason == reason.id
                        Button(
                            onClick = { selectedReason = reason.id },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 3.dp)
                                .semantics {
                                    // Screen readers hear both the English and the Bengali label,
                                    // separated by a full stop.
                                    contentDescription = "${reason.label}. ${reason.labelBn}"
                                },
                            colors = ButtonDefaults.colors(
                                containerColor = if (selected) Color(0xFF006A4E) else Color(0xFF252840)
                            )
                        ) {
                            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                                Text(
                                    text = reason.label,
                                    fontSize = 14.sp,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                                )
                                Text(
                                    text = reason.labelBn,
                                    fontSize = 12.sp,
                                    color = Color(0xFF9AA0AC)
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Actions
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Button(
                            onClick = onDismiss,
                            modifier = Modifier.semantics { contentDescription = "Cancel report" },
                            colors = ButtonDefaults.colors(
                                containerColor = Color(0xFF252840)
                            )
                        ) {
                            Text("বাতিল / Cancel")
                        }

                        Spacer(modifier = Modifier.width(12.dp))

                        // This button is never disabled. With no reason selected it is only dimmed
                        // to half opacity, and a click does nothing. The detail argument is always
                        // null here.
                        Button(
                            onClick = {
                                selectedReason?.let { reason ->
                                    onReport(reason, null)
                                    // The confirmation view replaces this one only after onReport
                                    // returns, so the reason list cannot be submitted a second
                                    // time from this dialog.
                                    submitted = true
                                }
                            },
                            modifier = Modifier
                                .alpha(if (selectedReason != null) 1f else 0.5f)
                                .semantics { contentDescription = "Submit report" },
                            colors = ButtonDefaults.colors(
                                containerColor = Color(0xFFF42A41)
                            )
                        ) {
                            Text("রিপোর্ট / Report")
                        }
                    }
                }
            }
        }
    }
}

/**
 * List order is the display order. Only the id reaches onReport; both labels are used for display
 * and accessibility only.
 */
private val REPORT_REASONS = listOf(
    ReportReason("inappropriate", "Inappropriate Content", "অনুপযুক্ত বিষয়বস্তু"),
    ReportReason("copyright", "Copyright Violation", "কপিরাইট লঙ্ঘন"),
    ReportReason("wrong_stream", "Wrong Channel / Stream", "ভুল চ্যানেল / স্ট্রিম"),
    ReportReason("quality", "Poor Quality", "নিম্নমানের গুণমান"),
    ReportReason("other", "Other", "অন্যান্য")
)
