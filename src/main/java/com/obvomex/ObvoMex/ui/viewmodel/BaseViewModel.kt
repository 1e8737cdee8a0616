package com.obvomex.ObvoMex.ui.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * A view model whose work runs in uiScope (main thread), cancelled when the model is cleared.
 */
open class BaseViewModel : ViewModel() {
    protected val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCleared() {
        super.onCleared()
        uiScope.cancel()
    }
}
