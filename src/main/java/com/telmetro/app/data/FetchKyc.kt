/*
 * Chooses the agent KYC call or the regular KYC call from one boolean flag.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.KycDto
import com.telmetro.app.data.api.TelmeTroApi

internal suspend fun TelmeTroApi.fetchKyc(agent: Boolean): KycDto = if (agent) agentKyc() else kyc()
