// Stand-in for the Start.io ad SDK's banner view (no registry here serves the SDK): a plain
// solid bar with the word "Ad", so the app's banner slot shows. It loads no ads.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class Banner(context: Context) : TextView(context) {
    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(0xFFFFC107.toInt())
        minHeight = 50
    }
}
