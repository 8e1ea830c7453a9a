package com.telmetro.app.ui.agent

object HostsTabNoKey : (Any?) -> Any? {

    /**
     * Returns null for every argument, ignoring its value entirely.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
