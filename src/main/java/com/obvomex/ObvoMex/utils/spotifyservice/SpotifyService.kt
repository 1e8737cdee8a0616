package com.obvomex.ObvoMex.utils.spotifyservice

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.obvomex.ObvoMex.AppDelegate

/**
 * Opens the community's Spotify playlists (a CTA's single playlist, or the first of its several)
 * in Spotify, and keeps the token Spotify hands back when the app asked it to sign in.
 */
object SpotifyService {

    /** The web address of a playlist, which Spotify (or a browser) opens. */
    const val PLAYLIST_URL = "https://open.spotify.com/playlist/"

    /** The token of the last Spotify sign-in, or null. */
    var accessToken: String? = null
        private set

    /** Opens the playlist (type 0) or the first of the playlists (type 1). */
    fun authenticateSpotify(type: Int, playlistIds: ArrayList<String>) {
        val id = playlistIds.firstOrNull { it.isNotBlank() } ?: return
        val context = AppDelegate.getAppContext()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(PLAYLIST_URL + id.trim()))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Keeps the token of a Spotify sign-in answer ("access_token"); a refusal clears it. */
    fun handleAuthToken(resultCode: Int, data: Intent?) {
        accessToken = if (resultCode == android.app.Activity.RESULT_OK) data?.getStringExtra("access_token") else null
    }

    fun isNetworkConnectionAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
