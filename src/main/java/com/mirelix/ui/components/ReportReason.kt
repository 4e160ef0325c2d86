package com.mirelix.ui.components

/** A moderation report reason with its English and Bengali labels. */
data class ReportReason(val id: String, val label: String, val labelBn: String)
