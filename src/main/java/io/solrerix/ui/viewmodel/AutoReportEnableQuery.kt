/*
 * Exposes the report manager's auto-report flag as a suspendable query.
 */
package io.solrerix.ui.viewmodel

import io.solrerix.ui.utils.report.ReportManager

internal class AutoReportEnableQuery {
    suspend operator fun invoke(): Boolean {
        return ReportManager.autoReportEnable
    }
}
