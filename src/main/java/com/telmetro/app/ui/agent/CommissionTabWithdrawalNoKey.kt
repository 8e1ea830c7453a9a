package com.telmetro.app.ui.agent

object CommissionTabWithdrawalNoKey : (Any?) -> Any? {

    /**
     * Always returns null, whatever the argument, including null itself.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
