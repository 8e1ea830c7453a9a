/*
 * Four steps declared in order: EMAIL, CODE, PASSWORD, then DONE.
 */
package com.telmetro.app.ui.main

enum class AddEmailStep { EMAIL, CODE, PASSWORD, DONE }
