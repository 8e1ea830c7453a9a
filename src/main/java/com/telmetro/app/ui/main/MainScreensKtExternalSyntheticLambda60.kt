package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer

// Holds the captured arguments of a composable lambda and forwards them to its body in MainScreensKt.
class `MainScreensKt$$ExternalSyntheticLambda60`(
    @JvmField val `f$0`: HomeUiState?,
    @JvmField val `f$1`: LazyGridState?,
    @JvmField val `f$2`: Boolean,
    @JvmField val `f$3`: Function1<*, *>?,
    @JvmField val `f$4`: Function0<*>?,
    @JvmField val `f$5`: Function2<*, *, *>?,
    @JvmField val `f$6`: Function0<*>?,
    @JvmField val `f$7`: Function0<*>?,
    @JvmField val `f$8`: Function0<*>?,
    @JvmField val `f$9`: Function0<*>?,
    @JvmField val `f$10`: Function0<*>?,
    @JvmField val `f$11`: Function1<*, *>?,
    @JvmField val `f$12`: Function0<*>?,
    @JvmField val `f$13`: Function1<*, *>?,
    @JvmField val `f$14`: Function1<*, *>?,
    @JvmField val `f$15`: Function0<*>?,
    @JvmField val `f$16`: Function1<*, *>?,
    @JvmField val `f$17`: Function1<*, *>?,
    @JvmField val `f$18`: Function0<*>?,
    @JvmField val `f$19`: Function0<*>?,
    @JvmField val `f$20`: Function1<*, *>?,
    @JvmField val `f$21`: Function1<*, *>?,
    @JvmField val `f$22`: Function1<*, *>?,
    @JvmField val `f$23`: Function3<*, *, *, *>?,
    @JvmField val `f$24`: Boolean,
    @JvmField val `f$25`: Function1<*, *>?,
    @JvmField val `f$26`: Function0<*>?,
    @JvmField val `f$27`: Function0<*>?,
    @JvmField val `f$28`: Function1<*, *>?,
    @JvmField val `f$29`: Function0<*>?,
    @JvmField val `f$30`: Function1<*, *>?,
    @JvmField val `f$31`: Function1<*, *>?,
    @JvmField val `f$32`: Function1<*, *>?,
    @JvmField val `f$33`: Function2<*, *, *>?,
    @JvmField val `f$34`: Function2<*, *, *>?,
    @JvmField val `f$35`: Function0<*>?,
    @JvmField val `f$36`: Function3<*, *, *, *>?,
    @JvmField val `f$37`: Function2<*, *, *>?,
    @JvmField val `f$38`: Function1<*, *>?,
    @JvmField val `f$39`: Function6<*, *, *, *, *, *, *>?,
    @JvmField val `f$40`: Function2<*, *, *>?,
    @JvmField val `f$41`: Function1<*, *>?,
    @JvmField val `f$42`: Function1<*, *>?,
    @JvmField val `f$43`: Function0<*>?,
    @JvmField val `f$44`: Function1<*, *>?,
    @JvmField val `f$45`: Function0<*>?,
    @JvmField val `f$46`: Function1<*, *>?,
    @JvmField val `f$47`: Function1<*, *>?,
    @JvmField val `f$48`: Function1<*, *>?,
    @JvmField val `f$49`: Function1<*, *>?,
    @JvmField val `f$50`: Function1<*, *>?,
    @JvmField val `f$51`: Function1<*, *>?,
    @JvmField val `f$52`: Int,
    @JvmField val `f$53`: Int,
    @JvmField val `f$54`: Int,
    @JvmField val `f$55`: Int,
    @JvmField val `f$56`: Int,
    @JvmField val `f$57`: Int
) : Function2<Any?, Any?, Any?> {

    // Both arguments arrive untyped because the class implements the generic Function2 interface.
    // The result is whatever the body in MainScreensKt returns, passed back unchanged.
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The 58 captured fields go first, in declaration order, then composer and changed. That
        // order must match the target's parameter list exactly, so any field edit needs the same
        // edit there. Lambda55 captures the same field list but forwards to a different body, so
        // the two are not interchangeable. A null argument passes through each cast, while a
        // non-null argument of another type throws ClassCastException. The final fields keep the
        // values given at construction for every call.
        return MainScreensKt.`$r8$lambda$IfAfzYqwU7msgmOkICkOt8O3gvU`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`, `f$22`, `f$23`, `f$24`, `f$25`, `f$26`, `f$27`, `f$28`, `f$29`, `f$30`, `f$31`, `f$32`, `f$33`, `f$34`, `f$35`, `f$36`, `f$37`, `f$38`, `f$39`, `f$40`, `f$41`, `f$42`, `f$43`, `f$44`, `f$45`, `f$46`, `f$47`, `f$48`, `f$49`, `f$50`, `f$51`, `f$52`, `f$53`, `f$54`, `f$55`, `f$56`, `f$57`, composer as Composer?, changed as Int?)
    }
}
