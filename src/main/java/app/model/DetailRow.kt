package app.model

import android.graphics.drawable.Drawable

/** One title / value row of the order detail page, with an optional icon after the value. */
class DetailRow(val title: String?, val value: String?, val icon: Drawable? = null)
