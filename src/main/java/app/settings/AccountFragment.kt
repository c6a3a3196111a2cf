/*
 * Shows the signed-in account page. onCreateView inflates the layout, checks each required view in
 * turn and builds AccountBinding, and then onViewCreated fills in the stored email. The binding is
 * lateinit, so onViewCreated relies on onCreateView having returned normally.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.callbacks.AccountBinding
import app.flow.AppPrefs
import app.login.ClickHandler
import app.ui.common.BaseFragment
import com.topapp.faxapp.R

class AccountFragment : BaseFragment() {

    private lateinit var binding: AccountBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.fragment_account, container, false)
        // id tracks the view being looked up, so the exception below names the first missing one;
        // if the toolbar is absent, for example, id is R.id.toolbar.
        var id: Int = R.id.avatar_img
        val avatarImg: ImageView? = rootView.findViewById(R.id.avatar_img)
        if (avatarImg != null) {
          id = R.id.toolbar
          val toolbar: Toolbar? = rootView.findViewById(R.id.toolbar)
          if (toolbar != null) {
            id = R.id.user_name
            val userName: TextView? = rootView.findViewById(R.id.user_name)
            if (userName != null) {
              // The root is cast to ScrollView, so the layout's root view must be one.
              binding = AccountBinding(
                  rootView as ScrollView, avatarImg, toolbar, userName)
              bindToolbar(binding.toolbar, getString(R.string.account))
              binding.toolbar.setTitleTextColor(
                      ContextCompat.getColor(requireContext(), R.color.background))
              binding.toolbar.setNavigationIcon(R.drawable.ic_back_blue)
              // The page was added without a back stack entry: back goes through the activity,
              // which removes the top fragment.
              binding.toolbar.setNavigationOnClickListener(ClickHandler(2, this))
              return binding.root
            }
          }
        }
        throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(id)}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An absent email, or a null from the preferences, shows as empty text.
        binding.userName.text = AppPrefs.prefs.getString("FaxApp.UserEmail", "") ?: ""
    }

}
