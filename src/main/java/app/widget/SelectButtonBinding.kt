package app.widget

import android.widget.TextView
import androidx.cardview.widget.CardView

/** The value-plan paywall's buy button: a card with the plan's title and price. */
class SelectButtonBinding(
    val root: CardView,
    val card: CardView,
    val buttonSubtitle: TextView,
    val buttonTitle: TextView,
)
