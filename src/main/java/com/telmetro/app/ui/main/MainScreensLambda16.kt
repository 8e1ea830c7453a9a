package com.telmetro.app.ui.main

import androidx.compose.runtime.Composer
import com.telmetro.app.data.api.UserDto
import kotlin.jvm.functions.Function2

/**
 * Holds the user and every callback for mainScreensComposable16 so the call can be replayed with
 * identical values. user, relevant, snoozeUntil and right are fixed when the instance is built and
 * never refreshed.
 */
class MainScreensLambda16(val user: UserDto, val drafts: () -> Any, val dark: () -> Any, val light: () -> Any, val milestones: () -> Any, val now: () -> Any, val unreadAdmin: () -> Any, val onBoost: () -> Any, val privacy: () -> Any, val safetyCenter: () -> Any, val hiddenProfiles: () -> Any, val relevant: List<Any?>, val active: () -> Any, val recent: () -> Any, val onCall: () -> Any, val hosts: (Any?) -> Any, val trim: (Any?) -> Any, val onPickAvatar: (Any?, Any?, Any?) -> Any, val border: () -> Any, val snoozeUntil: Int, val right: Int) : Function2<Composer, Int, Any> {
    override fun invoke(p1: Composer, p2: Int): Any {
        // p1 and p2 pass straight through as the Composer and changed mask. Nothing is recomputed
        // here.
        return mainScreensComposable16(
            user = this.user,
            drafts = this.drafts,
            dark = this.dark,
            light = this.light,
            milestones = this.milestones,
            now = this.now,
            unreadAdmin = this.unreadAdmin,
            onBoost = this.onBoost,
            privacy = this.privacy,
            safetyCenter = this.safetyCenter,
            hiddenProfiles = this.hiddenProfiles,
            relevant = this.relevant,
            active = this.active,
            recent = this.recent,
            onCall = this.onCall,
            hosts = this.hosts,
            trim = this.trim,
            onPickAvatar = this.onPickAvatar,
            border = this.border,
            snoozeUntil = this.snoozeUntil,
            right = this.right,
            `$composer` = p1,
            `$changed` = p2
        )
    }
}
