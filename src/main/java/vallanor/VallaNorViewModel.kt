package vallanor

import androidx.lifecycle.ViewModel

/** View model of the sent fax details screen (VallaNorActivity). */
class VallaNorViewModel : ViewModel()
