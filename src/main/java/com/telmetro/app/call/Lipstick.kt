/*
 * Lipstick shades, each a label plus 24-bit RGB colour without alpha; NONE is null.
 */
package com.telmetro.app.call

enum class Lipstick(val label: String, val rgb: Int?) {
    NONE("None", null),
    RED("Red", 0xC8102E),
    PINK("Pink", 0xE0457B),
    CORAL("Coral", 0xF26B5B),
    BERRY("Berry", 0x8E1B4B),
    NUDE("Nude", 0xB9706A),
}
