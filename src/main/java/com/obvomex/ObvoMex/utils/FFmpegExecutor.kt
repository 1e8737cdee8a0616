/*
 * Runs an FFmpeg command off the main thread, then reports its return code to an optional handler
 * on the main thread.
 */
package com.obvomex.ObvoMex.utils

import com.arthenica.mobileffmpeg.FFmpeg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FFmpegExecutor
{
    companion object
    {
        fun execute(cmd: Array<String>, handler : FFmpegResponseHandler?)
        {
            GlobalScope.launch(Dispatchers.Main) {
                // FFmpeg.execute blocks until the command finishes, so it runs on Default while
                // the outer coroutine waits on Main.
                val rc = withContext(Dispatchers.Default) {
                    FFmpeg.execute(cmd)
                }
                // Callbacks run on Main; with a null handler the result is dropped.
                handler?.apply {
                    // 0 is the success return code
                    if (rc==0) {
                        onSuccess()
                    } else {
                        onFailed()
                    }
                }
            }
        }
    }

    interface FFmpegResponseHandler
    {
        fun onSuccess()
        fun onFailed()
    }
}
