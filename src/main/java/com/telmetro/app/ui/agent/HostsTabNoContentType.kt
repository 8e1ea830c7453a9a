package com.telmetro.app.ui.agent

object HostsTabNoContentType : (Any?) -> Any? {

    /**
     * Returns null for every argument, ignoring its value entirely.
     */
    override fun invoke(item: Any?): Nothing? = null
}
