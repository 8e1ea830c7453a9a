package com.telmetro.app.ui.agent

object CommissionTabWithdrawalNoContentType : (Any?) -> Any? {

    /**
     * Always returns null, whatever the argument, including null itself.
     */
    override fun invoke(item: Any?): Nothing? = null
}
