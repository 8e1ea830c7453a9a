/*
 * Stages of a call, IDLE through ENDED, as named constants.
 */
package com.telmetro.app.call

enum class CallPhase { IDLE, OUTGOING, INCOMING, CONNECTING, IN_CALL, ENDED }
