/*
 * Three skin-tone choices, each carrying only a display label.
 */
package com.telmetro.app.call

enum class SkinTone(val label: String) {
    NATURAL("Natural"), WARM("Warm"), COOL("Cool"),
}
