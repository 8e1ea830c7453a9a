package com.telmetro.app.ui.components

// Yields no value for any item
val defaultItemKey: (Any?) -> Any? = { _ -> null }
