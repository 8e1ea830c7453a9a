package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import com.telmetro.app.data.api.HostDto
import java.io.File

// Holds the captured arguments of a composable lambda and composes HomeScreen with them.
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
) {

    /**
     * Composes HomeScreen with the values captured at construction, in its parameter order. The
     * fields keep their recovered types, so each callback is cast to its parameter's type here;
     * the six trailing Ints (recomposition flags) have no use in a source call.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        HomeScreen(`f$0`!!, `f$1`!!, `f$2`, `f$3` as (String) -> Unit, `f$4` as () -> Unit, `f$5` as (Long, String?) -> Unit, `f$6` as () -> Unit, `f$7` as () -> Unit, `f$8` as () -> Unit, `f$9` as () -> Unit, `f$10` as () -> Unit, `f$11` as (Long) -> Unit, `f$12` as () -> Unit, `f$13` as (Long) -> Unit, `f$14` as (Long) -> Unit, `f$15` as () -> Unit, `f$16` as (Long) -> Unit, `f$17` as (Long) -> Unit, `f$18` as () -> Unit, `f$19` as () -> Unit, `f$20` as (Long) -> Unit, `f$21` as (Long) -> Unit, `f$22` as (Long) -> Unit, `f$23` as (String, String, Long?) -> Unit, `f$24`, `f$25` as (Boolean) -> Unit, `f$26` as () -> Unit, `f$27` as () -> Unit, `f$28` as (Long) -> Unit, `f$29` as () -> Unit, `f$30` as (String) -> Unit, `f$31` as (Long) -> Unit, `f$32` as (Long) -> Unit, `f$33` as (Long, String) -> Unit, `f$34` as (Long, String) -> Unit, `f$35` as () -> Unit, `f$36` as (Long, String, String) -> Unit, `f$37` as (HostDto, String) -> Unit, `f$38` as (Long) -> Unit, `f$39` as (File, String, String, Int?, String?, Long?) -> Unit, `f$40` as (String, String) -> Unit, `f$41` as (Long) -> Unit, `f$42` as (Long) -> Unit, `f$43` as () -> Unit, `f$44` as (Long) -> Unit, `f$45` as () -> Unit, `f$46` as (Long) -> Unit, `f$47` as (Long) -> Unit, `f$48` as (Long) -> Unit, `f$49` as (Long) -> Unit, `f$50` as (String) -> Unit, `f$51` as (String) -> Unit)
    }
}
