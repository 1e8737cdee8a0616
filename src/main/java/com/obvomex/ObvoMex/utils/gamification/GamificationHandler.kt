package com.obvomex.ObvoMex.utils.gamification

import android.os.Handler
import android.util.Log
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.CoinManager
import com.obvomex.ObvoMex.utils.logs.AndroidLogger
import com.obvomex.ObvoMex.utils.spotifyservice.listener.CoinAwardCompletionListener

/**
 * Singleton: the private constructor plus the HOLDER object mean every caller shares one instance,
 * so song, progress and award state are shared across the app.
 */
class GamificationHandler private constructor() {
    var gamificationThreshHold: Int?= 0
    var isGamificatonEnabled = false
    var numberOfCoinToBeAwarded: Double?= 0.0
    var songId:String =""
    var gamificationSource:String = "AAP"
    var isInitalized = false
    var mHandler: Handler?= null
    var mSeekRunnable: Runnable? = null
    var songTotalDuration = 0
    var songProgress: Long  = 0
    var isAwardingCoin = false

    init {
        // Read once, when instance is first accessed. Later changes to obvoMexClient are not picked
        // up.
        gamificationThreshHold = AppSession.getInstance().obvoMexClient?.gamification_threshold_percent
        isGamificatonEnabled = true
        numberOfCoinToBeAwarded = AppSession.getInstance().obvoMexClient?.coin_earned?.listen_song_in_playlist
    }

    companion object {
        /**
         * HOLDER.INSTANCE is built on the first read of instance, which is also when the init
         * block reads the client settings.
         */
        val instance: GamificationHandler by lazy {
            HOLDER.INSTANCE
        }
    }

    private object HOLDER {
        val INSTANCE= GamificationHandler()
    }


 /**
  * Call this at the start of each song, before onUpdateSong, because it resets progress to 0 and
  * stores the duration the threshold is measured against.
  */
 fun moniterSongProgress(songId:String,gamificationSource:String,songTotalDuration:Int){
     this.songId = songId
     this.gamificationSource = gamificationSource
     this.songTotalDuration = songTotalDuration
     progress = 0
     isInitalized = true
 }


    var progress= 0

    /**
     * Progress grows by a fixed 1000 per call whatever currentPosition holds, so elapsed time is
     * counted in calls of one second each.
     */
    fun onUpdateSong(currentPosition:Int){
        progress+= 1000

        Log.e("&&progress = ", progress.toString())
        // Short Spotify tracks get a 3% lower threshold when it is set to 99%
        var spotifyExtra = 0f
        // Example: threshold 99, source "Spotify" (any case), duration 200000 ms gives
        // 200000*96/100 = 192000, so the award fires on the 192nd call instead of at 198000.
        if(gamificationThreshHold == 99&&gamificationSource.equals("Spotify",true)&&songTotalDuration<300*1000)
            spotifyExtra = 3f
        Log.e("&&progress thrsh = ", ((songTotalDuration * (gamificationThreshHold!!-spotifyExtra))/100f).toString())

        if(progress>= (songTotalDuration*(gamificationThreshHold!!-spotifyExtra)/100f)){
            // Once progress passes the limit every later call lands here, and isAwardingCoin stops
            // repeat awards until clearData resets it.
            if(!isAwardingCoin)
            rewardUserForListeningSong()
        }
    }

    private fun rewardUserForListeningSong(){
    try {
        // Guests and sessions with no main user earn nothing, and any exception is only logged.
        if(AppSession.getInstance().getMainUser()!=null&&!AppSession.getInstance().mainUser.isGuest()) {
            // The flag is set before the coin config check, so the award is not retried even when
            // no thread is started.
            isAwardingCoin = true
            if (AppSession.getInstance().obvoMexClient!!.coin_earned!=null&&numberOfCoinToBeAwarded!=null) {

                // The award runs on a new thread, and RewardListeningSong receives this handler.
                Thread(RewardListeningSong(numberOfCoinToBeAwarded!!.toDouble(),this)).start()
            }
        }
    } catch (e: java.lang.Exception) {
        if (e.message != null)
            AndroidLogger.logException(e.message)
    }
    }

    fun rewardUserCoinForPlayingSong(songId:String,numberOfCoinToBeAwarded:Double){
        try {
            if(AppSession.getInstance().getMainUser()!=null&&!AppSession.getInstance().mainUser.isGuest()) {
                // Keeping the old value lets only the first caller start a thread; the flag is
                // shared with the progress-based award.
                val wasAwardingCoin = isAwardingCoin
                isAwardingCoin = true
                if (AppSession.getInstance().obvoMexClient!!.coin_earned!=null&&!wasAwardingCoin) {

                    Thread(object:Runnable {
                        override fun run() {
                            CoinManager.incrementUserScore(songId, numberOfCoinToBeAwarded,0,18, false,object : CoinAwardCompletionListener {
                                override fun onCoinAwarded() {
                                }
                            })
                        }
                    }).start()
                }
            }
        } catch (e: java.lang.Exception) {
            if (e.message != null)
                AndroidLogger.logException(e.message)
        }

    }

    /**
     * Resets per-song state and re-enables awards; songId and gamificationSource keep their
     * values.
     */
    fun clearData(){
        isInitalized = false
        progress = 0
        songTotalDuration = 0
        isAwardingCoin = false
    }

    fun clearRunnable(){
        // Nothing is removed unless both the handler and the runnable are set; otherwise every
        // pending callback and message is cleared and both references are dropped.
        if(mHandler!=null&&mSeekRunnable!=null) {
            if(mHandler!=null&&mSeekRunnable!=null)
            mHandler!!.removeCallbacks(mSeekRunnable!!)
            if (mHandler != null) mHandler!!.removeCallbacksAndMessages(null)
            mHandler = null
            mSeekRunnable = null
            Log.e("##runnabke desrroee","runabke resss")
        }
    }
}
