package app.vallanor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.api.ApiClient
import app.api.FaxApi
import app.flow.AppPrefs
import java.io.IOException
import si.evlarix.api.models.responses.HistoryResponse

class SentFaxesViewModel() : ViewModel() {
    val history = ArrayList<HistoryResponse>()
    val api: FaxApi = ApiClient.getInstance().create(FaxApi::class.java)

    // Loads the history, newest first, into history and emits the raw response (null when the
    // server can't be reached)
    fun fetchHistory() = liveData {
        val response = try {
            api.getHistory(AppPrefs.authHeader)
        } catch (e: IOException) {
            null
        }
        // The list is cleared even when the body is null, so a failed call empties it.
        history.clear()
        val data = response?.body()
        if (data != null) {
            // Reversing the returned order gives an order like 3, 2, 1 for ids 1, 2, 3.
            for (fax in data.reversed())
                history.add(fax)
        }
        emit(response)
    }
}
