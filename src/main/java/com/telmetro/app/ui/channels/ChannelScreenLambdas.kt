/*
 * Holds composable content as lambda fields of a singleton object, so each lambda is built once
 * and the same instance is handed to every screen that uses it. The two with content draw in the
 * brand color: an add icon and a semibold "See more" label. Lambdas typed with a RowScope receiver
 * can only be invoked where a RowScope is supplied, such as a Row's content slot.
 */
package com.telmetro.app.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.telmetro.app.ui.theme.Brand as brand

/**
 * Shared composable lambdas used by the channel screens.
 */
@Suppress("unused")
object ChannelScreenLambdas {
    internal val `lambda-1`: @Composable () -> Unit = {  }
    /**
     * The content description is what screen readers announce, because the icon has no visible
     * label. The tint replaces the inherited content color with brand.
     */
    internal val createChannelIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Add,
            contentDescription = "Create a channel",
            tint = brand)
    }
    internal val `lambda-3`: @Composable (RowScope.() -> Unit) = {  }
    internal val `lambda-4`: @Composable (RowScope.() -> Unit) = {  }
    internal val `lambda-5`: @Composable (RowScope.() -> Unit) = {  }
    internal val `lambda-6`: @Composable () -> Unit = {  }
    internal val `lambda-7`: @Composable () -> Unit = {  }
    internal val `lambda-8`: @Composable () -> Unit = {  }
    internal val `lambda-9`: @Composable () -> Unit = {  }
    internal val `lambda-10`: @Composable (RowScope.() -> Unit) = {  }
    internal val `lambda-11`: @Composable () -> Unit = {  }
    internal val `lambda-12`: @Composable () -> Unit = {  }
    internal val `lambda-13`: @Composable () -> Unit = {  }
    internal val `lambda-14`: @Composable (RowScope.() -> Unit) = {  }
    internal val `lambda-15`: @Composable (RowScope.() -> Unit) = {  }
    /**
     * Color and weight are set explicitly, so the label does not take its look from the
     * surrounding text style or content color.
     */
    internal val seeMoreLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "See more", color = brand, fontWeight = FontWeight.SemiBold)
    }
}
