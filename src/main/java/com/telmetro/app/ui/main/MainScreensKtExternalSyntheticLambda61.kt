package com.telmetro.app.ui.main

import android.content.Context
import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest
import com.telmetro.app.data.api.HostDto
import com.telmetro.app.data.api.PostDto
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

// Holds the captured arguments of HomeScreen's lazy grid content lambda and adds its items with them.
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
    // changed value. It adds HomeScreen's grid items to the scope, with the captured fields in
    // homeScreenItems' parameter order, each callback cast to its parameter's type.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?): Any? =
        (scope as LazyGridScope).homeScreenItems(`f$0`!!, `f$1` as (String) -> Unit, `f$2` as (Long) -> Unit, `f$3` as (Long) -> Unit, `f$4` as (Long) -> Unit, `f$5` as () -> Unit, `f$6` as () -> Unit, `f$7` as () -> Unit, `f$8` as () -> Unit, `f$9` as (Long) -> Unit, `f$10` as () -> Unit, `f$11` as ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>, `f$12` as () -> Unit, `f$13` as MutableState<Long?>, `f$14` as (Boolean) -> Unit, `f$15`, `f$16` as (Long) -> Unit, `f$17` as () -> Unit, `f$18` as SnapshotStateMap<Long, Int>, `f$19` as (HostDto, String) -> Unit, `f$20` as MutableState<HostDto?>, `f$21` as MutableState<PostDto?>, `f$22` as (Long) -> Unit, `f$23` as () -> Unit, `f$24`, `f$25`, `f$26` as (Long) -> Unit, `f$27` as (Long, String?) -> Unit, `f$28` as (Long) -> Unit, `f$29`!!, `f$30` as (Long) -> Unit, `f$31` as (Long) -> Unit, `f$32` as (Long) -> Unit, `f$33` as (Long) -> Unit, `f$34`, `f$35` as (Long) -> Unit, `f$36` as (Long) -> Unit, `f$37` as (Long) -> Unit, `f$38` as (String) -> Unit, `f$39` as () -> Unit, `f$40` as () -> Unit)
}
