package com.telmetro.app.ui.main

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

// Holds the captured arguments of a lazy grid content lambda and forwards them to its body in MainScreensKt.
class `MainScreensKt$$ExternalSyntheticLambda61`(
    @JvmField val `f$0`: HomeUiState?,
    @JvmField val `f$1`: Function1<*, *>?,
    @JvmField val `f$2`: Function1<*, *>?,
    @JvmField val `f$3`: Function1<*, *>?,
    @JvmField val `f$4`: Function1<*, *>?,
    @JvmField val `f$5`: Function0<*>?,
    @JvmField val `f$6`: Function0<*>?,
    @JvmField val `f$7`: Function0<*>?,
    @JvmField val `f$8`: Function0<*>?,
    @JvmField val `f$9`: Function1<*, *>?,
    @JvmField val `f$10`: Function0<*>?,
    @JvmField val `f$11`: ManagedActivityResultLauncher<*, *>?,
    @JvmField val `f$12`: Function0<*>?,
    @JvmField val `f$13`: MutableState<*>?,
    @JvmField val `f$14`: Function1<*, *>?,
    @JvmField val `f$15`: Boolean,
    @JvmField val `f$16`: Function1<*, *>?,
    @JvmField val `f$17`: Function0<*>?,
    @JvmField val `f$18`: SnapshotStateMap<*, *>?,
    @JvmField val `f$19`: Function2<*, *, *>?,
    @JvmField val `f$20`: MutableState<*>?,
    @JvmField val `f$21`: MutableState<*>?,
    @JvmField val `f$22`: Function1<*, *>?,
    @JvmField val `f$23`: Function0<*>?,
    @JvmField val `f$24`: Long?,
    @JvmField val `f$25`: Boolean,
    @JvmField val `f$26`: Function1<*, *>?,
    @JvmField val `f$27`: Function2<*, *, *>?,
    @JvmField val `f$28`: Function1<*, *>?,
    @JvmField val `f$29`: Context?,
    @JvmField val `f$30`: Function1<*, *>?,
    @JvmField val `f$31`: Function1<*, *>?,
    @JvmField val `f$32`: Function1<*, *>?,
    @JvmField val `f$33`: Function1<*, *>?,
    @JvmField val `f$34`: String?,
    @JvmField val `f$35`: Function1<*, *>?,
    @JvmField val `f$36`: Function1<*, *>?,
    @JvmField val `f$37`: Function1<*, *>?,
    @JvmField val `f$38`: Function1<*, *>?,
    @JvmField val `f$39`: Function0<*>?,
    @JvmField val `f$40`: Function0<*>?
) : Function1<Any?, Any?> {

    // Unlike the Function2 holders, this one takes a single scope argument and no Composer or
    // changed value. The result is whatever the body returns.
    override fun invoke(scope: Any?): Any? {
        // The 41 captured fields go first, in declaration order, then the scope. That order must
        // match the target's parameter list exactly, so adding, removing or reordering a field
        // needs the same edit there. A null scope passes the cast, while a non-null value that is
        // not a LazyGridScope throws ClassCastException. The MutableState and SnapshotStateMap
        // fields hold references, so the body works on the same state objects the creator passed
        // in.
        return MainScreensKt.`$r8$lambda$G4qi3rjIk5_LaaAvwGlJi36CoSw`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`, `f$22`, `f$23`, `f$24`, `f$25`, `f$26`, `f$27`, `f$28`, `f$29`, `f$30`, `f$31`, `f$32`, `f$33`, `f$34`, `f$35`, `f$36`, `f$37`, `f$38`, `f$39`, `f$40`, scope as LazyGridScope?)
    }
}
