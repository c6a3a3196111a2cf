package app.callbacks

import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

/** Views of fragment_account. */
class AccountBinding(
    val root: ScrollView,
    val avatarImg: ImageView,
    val toolbar: Toolbar,
    val userName: TextView,
)
