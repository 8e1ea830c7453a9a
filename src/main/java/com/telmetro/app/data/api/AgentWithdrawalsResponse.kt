package com.telmetro.app.data.api

/** The agent's withdrawal page has the same shape as the user's. */
typealias AgentWithdrawalsResponse = WithdrawalsResponse
