/*
 * Ten video filter choices, each with a display label; NONE shows "Normal".
 */
package com.telmetro.app.call

enum class VideoFilter(val label: String) {
    NONE("Normal"), SOFT("Soft"), ROSY("Rosy"), PEACH("Peach"),
    BRIGHT("Bright"), WARM("Warm"), COOL("Cool"),
    VIVID("Vivid"), VINTAGE("Vintage"), MONO("B&W"),
}
