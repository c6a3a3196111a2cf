/*
 * Shows the signed-in user's sent-fax history in a list, reloading it on resume, on pull to
 * refresh, or when a local broadcast with the refresh action arrives while the fragment is
 * started. The adapter is given the view model's history list itself, so fetchHistory clearing and
 * refilling that list, followed by notifyDataSetChanged, is what updates the rows. Resend and
 * details both turn the chosen entry's file name into a path inside the sent-faxes directory and
 * pass it on, to a new-fax page or to VallaNorActivity.
 */
package app.vallanor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.SentFaxesFragmentBinding
import app.ui.common.BaseFragment
import app.ui.common.ButtonClickListener
import dialogs.FaxDialog
import app.flow.AppPrefs
import si.evlarix.faxapp.FaxAppApplication
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.main.sent_faxes.VallaNorActivity
import java.io.File

class SentFaxesFragment() : BaseFragment(), SentFaxesAdapter.OnFaxClickListener, FaxDialog.FaxActionListener {
    var binding: SentFaxesFragmentBinding? = null
    private val viewModel: SentFaxesViewModel by viewModels()
    /**
     * Registered in onStart and unregistered in onStop, so broadcasts reload the list only between
     * those two calls.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadHistory()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SentFaxesFragmentBinding.inflate(inflater, container, false)
        bindToolbar(binding!!.toolbar, getString(R.string.sent_faxes))
        val recyclerView: RecyclerView = binding!!.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // The adapter shares the ArrayList the view model mutates; assigning a new list there
        // instead of clearing it would leave the adapter showing stale rows.
        recyclerView.adapter = SentFaxesAdapter(viewModel.history, this)
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()

        loadHistory()
    }

    override fun onStart() {
        super.onStart()

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, IntentFilter("SentFaxesFragment.RefreshHistory"))
    }

    override fun onStop() {
        super.onStop()

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.newFaxBtn.setOnClickListener(ButtonClickListener(9, this))
        binding!!.refreshLayout.setOnRefreshListener { loadHistory() }
    }

    fun showHistory(list: List<*>?) {
        // A failed request and a logged-out user both reach here with null, so they show the empty
        // screen just as an empty history does.
        if (list == null || list.isEmpty())
            binding!!.emptyScreenGroup.visibility = View.VISIBLE
        else
            binding!!.emptyScreenGroup.visibility = View.GONE

        binding!!.recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun loadHistory() {
        if (AppPrefs.isLoggedIn) {
            binding!!.refreshLayout.isRefreshing = true
            // By the time the liveData block emits, history has already been refilled newest
            // first, so the observer only stops the spinner and redraws.
            viewModel.fetchHistory().observe(viewLifecycleOwner) {
                binding!!.refreshLayout.isRefreshing = false
                // The response is null when the request threw an IOException, and then the list
                // counts as empty.
                showHistory(it?.body())
            }
        } else {
            // A pull to refresh turned the indicator on; with no history to load it goes off here.
            binding!!.refreshLayout.isRefreshing = false
            showHistory(null)
        }
    }

    override fun onResend(position: Int) {
        // Entries with no file name are ignored; position indexes the same list the adapter draws
        // from.
        val fileName = viewModel.history[position].filename ?: return
        val faxPath = File(FaxAppApplication.getSentFaxesDir(), fileName).absolutePath
        // Hand the sent fax over to a fresh new-fax page and switch to it
        val activity = requireActivity() as MainActivity
        // The arguments are attached to a fresh fragment before the new-fax item is selected, so
        // the page it switches to carries the resend path.
        activity.newFaxFragment = NewFaxFragment()
        val args = Bundle()
        args.putString("MainActivity.ResendUri", faxPath)
        activity.newFaxFragment?.arguments = args
        activity.binding.bottomNavigation.selectedItemId = R.id.new_fax_page
    }

    override fun onDetails(position: Int) {
        val fileName = viewModel.history[position].filename ?: return
        val fullName = File(FaxAppApplication.getSentFaxesDir(), fileName).absolutePath
        val intent = Intent(requireContext(), VallaNorActivity::class.java)
        intent.putExtra("VallaNorActivity.FaxLocation", fullName)
        requireContext().startActivity(intent)
    }

    /**
     * Dialog actions have no effect on this page.
     */
    override fun onRetry() {}
    override fun onCancel() {}
    override fun onDone() {}
    override fun onDismiss() {}
}
