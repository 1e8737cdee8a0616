package com.obvomex.ObvoMex.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * A view model that knows the application; its work runs in uiScope (main thread), cancelled when
 * the model is cleared.
 */
open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application) {
    protected val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCleared() {
        super.onCleared()
        uiScope.cancel()
    }
}
