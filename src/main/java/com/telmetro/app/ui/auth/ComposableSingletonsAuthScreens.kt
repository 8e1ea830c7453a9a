package com.telmetro.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas shared by the auth screens.
internal object `ComposableSingletons$AuthScreensKt` {

    /**
     * The first argument is the group key Compose uses to match this lambda across recompositions.
     * Every entry here uses a different one, and changing a key makes the runtime treat the
     * content as a new group, dropping its remembered state. The false argument creates the
     * instance untracked. Since each field is a val, the block never changes after the object
     * loads.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        72241218,
        false,
        `ComposableSingletons$AuthScreensKt$1`,
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Function2 takes only the Composer and the changed-flags Int with no receiver, so this one
     * suits slots that run outside a Row.
     */
    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -555106063,
        false,
        `ComposableSingletons$AuthScreensKt$12`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1765311530,
        false,
        `ComposableSingletons$AuthScreensKt$17`,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_4: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1799629643,
        false,
        `ComposableSingletons$AuthScreensKt$18`,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1434912688,
        false,
        `ComposableSingletons$AuthScreensKt$19`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1782781279,
        false,
        `ComposableSingletons$AuthScreensKt$20`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -134163512,
        false,
        `ComposableSingletons$AuthScreensKt$21`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_8: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1078737080,
        false,
        `ComposableSingletons$AuthScreensKt$22`,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        810299007,
        false,
        `ComposableSingletons$AuthScreensKt$23`,
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Field numbers do not follow the class suffixes. Here lambda_10 wraps $2, while lambda_2
     * wraps $12, so pair entries by their third argument, never by name order.
     */
    internal val lambda_10: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        103702401,
        false,
        `ComposableSingletons$AuthScreensKt$2`,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1922264897,
        false,
        `ComposableSingletons$AuthScreensKt$3`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1918438042,
        false,
        `ComposableSingletons$AuthScreensKt$4`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_13: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1589435959,
        false,
        `ComposableSingletons$AuthScreensKt$5`,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(
        692802950,
        false,
        `ComposableSingletons$AuthScreensKt$6`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_15: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        793310208,
        false,
        `ComposableSingletons$AuthScreensKt$7`,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1653881329,
        false,
        `ComposableSingletons$AuthScreensKt$8`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_17: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -678286868,
        false,
        `ComposableSingletons$AuthScreensKt$9`,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_18: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1319729856,
        false,
        `ComposableSingletons$AuthScreensKt$10`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -743242761,
        false,
        `ComposableSingletons$AuthScreensKt$11`,
    ) as Function2<Composer, Int, Unit>

    /**
     * The $12 suffix is skipped in this run because lambda_2 already holds it. Each block class is
     * wrapped exactly once.
     */
    internal val lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(
        857923286,
        false,
        `ComposableSingletons$AuthScreensKt$13`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_21: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -67550152,
        false,
        `ComposableSingletons$AuthScreensKt$14`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_22: Function2<Composer, Int, Unit> = composableLambdaInstance(
        608142457,
        false,
        `ComposableSingletons$AuthScreensKt$15`,
    ) as Function2<Composer, Int, Unit>

    internal val lambda_23: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        657654009,
        false,
        `ComposableSingletons$AuthScreensKt$16`,
    ) as Function3<RowScope, Composer, Int, Unit>
}
