/*
 * Banner data whose id defaults to System.nanoTime(), keeping equal-looking banners distinct.
 */
package com.telmetro.app.call

data class GiftBanner(val icon: String?, val text: String, val id: Long = System.nanoTime())
