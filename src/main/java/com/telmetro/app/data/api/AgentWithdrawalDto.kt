package com.telmetro.app.data.api

/** An agent's withdrawal has the same shape as a user's. */
typealias AgentWithdrawalDto = WithdrawalDto
