/*
 * Forwards a prebuilt app-exit report unchanged to the API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.AppExitReport
import com.telmetro.app.data.api.TelmeTroApi

/** `reportAppExit`: sends an already-built [AppExitReport]. */
internal class ReportAppExitCall(private val report: AppExitReport) {
    /**
     * No fields are altered here.
     */
    suspend operator fun invoke(api: TelmeTroApi) = api.reportAppExit(report)
}
