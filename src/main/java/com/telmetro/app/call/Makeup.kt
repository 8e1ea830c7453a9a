/*
 * Chosen makeup; active is true once a lipstick shade or blush is set.
 */
package com.telmetro.app.call

data class Makeup(
    val lipstick: Lipstick = Lipstick.NONE,
    val blush: Boolean = false,
) {
    val active: Boolean get() = lipstick != Lipstick.NONE || blush
}
