package com.telmetro.app.ui.discover

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambda instances of the discover screen, created once and shared across recompositions.
internal object `ComposableSingletons$DiscoverScreenKt` {
   /**
    * The first argument is the key Compose uses to identify this lambda's group, so it must stay
    * unique among these instances. Passing false marks the lambda as untracked, so this instance
    * is not invalidated or recreated on recomposition.
    */
   internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(161177679, false, `ComposableSingletons$DiscoverScreenKt$1`) as Function2<Composer, Int, Unit>
   /**
    * Lambdas with a RowScope receiver fill Row-based content slots. The Composer and Int
    * parameters carry the active composition and its change flags.
    */
   internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-717536191, false, `ComposableSingletons$DiscoverScreenKt$6`) as Function3<RowScope, Composer, Int, Unit>
   internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1977452631, false, `ComposableSingletons$DiscoverScreenKt$7`) as Function3<RowScope, Composer, Int, Unit>
   internal val lambda_4: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(471022098, false, `ComposableSingletons$DiscoverScreenKt$8`) as Function3<RowScope, Composer, Int, Unit>
   internal val lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1293997947, false, `ComposableSingletons$DiscoverScreenKt$9`) as Function3<RowScope, Composer, Int, Unit>
   internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(-1387959426, false, `ComposableSingletons$DiscoverScreenKt$10`) as Function2<Composer, Int, Unit>
   internal val lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1927587927, false, `ComposableSingletons$DiscoverScreenKt$11`) as Function3<RowScope, Composer, Int, Unit>
   internal val lambda_8: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(310147477, false, `ComposableSingletons$DiscoverScreenKt$12`) as Function3<RowScope, Composer, Int, Unit>
   internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(244869168, false, `ComposableSingletons$DiscoverScreenKt$13`) as Function2<Composer, Int, Unit>
   /**
    * Field numbers and the numbered block classes follow different orders, so match each field by
    * the block it passes rather than by its suffix.
    */
   internal val lambda_10: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-362933992, false, `ComposableSingletons$DiscoverScreenKt$2`) as Function3<RowScope, Composer, Int, Unit>
   internal val lambda_11: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-792592298, false, `ComposableSingletons$DiscoverScreenKt$3`) as Function3<RowScope, Composer, Int, Unit>
   internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(-452607406, false, `ComposableSingletons$DiscoverScreenKt$4`) as Function2<Composer, Int, Unit>
   internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(-667436559, false, `ComposableSingletons$DiscoverScreenKt$5`) as Function2<Composer, Int, Unit>
}
