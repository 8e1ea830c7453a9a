package com.telmetro.app.data

/** Discover filters. A blank gender means the user's own preference; maxAge 60 means 60+. */
data class DiscoverFilters(
    val minAge: Int = 18,
    val maxAge: Int = 60,
    val gender: String = "",
    val verifiedOnly: Boolean = false,
    val onlineOnly: Boolean = false,
)

/** The query parameters for discover; unset filters are left out. */
fun DiscoverFilters.toQuery(): Map<String, String> = buildMap {
    put("min_age", minAge.toString())
    if (maxAge < 60) put("max_age", maxAge.toString())
    if (gender.isNotBlank()) put("gender", gender)
    if (verifiedOnly) put("verified_only", "1")
    if (onlineOnly) put("online_only", "1")
}
