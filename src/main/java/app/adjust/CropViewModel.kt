package app.adjust

import androidx.lifecycle.ViewModel

/** Holds the scope of CropFragment's crop job. */
class CropViewModel : ViewModel()
