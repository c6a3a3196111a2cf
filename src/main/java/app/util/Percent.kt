package app.util

import kotlin.math.roundToInt

/** A percentage such as 50.04 as the whole number shown to the user (50). */
fun Double.toPercent(): Int = roundToInt()
