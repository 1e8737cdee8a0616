/*
 * A single shared controller for the audio mini bar. initViews binds it to a bar view, wires the
 * buttons and registers it as an audio player callback. It must run before most other methods,
 * because they use the views it finds. Player callbacks and clicks keep the title, album,
 * play/pause icon, spinner and equalizer animation in line with AudioPlayerInterface. Buttons
 * forward track, seek and play commands to that player. Whether the bar shows depends on the host
 * activity class and on any cast connection; with a cast connection, the same view is handed to
 * ChromeCastMinibarManager.
 */
package com.obvomex.ObvoMex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivityMovies;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.ui.activity.ConversationActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivityWithCardUi;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

public class AapMinibarManager implements View.OnClickListener, AudioPlayerInterface.AudioPlayerCallback
{
    private String TAG = AapMinibarManager.class.getSimpleName();

    private View mMusicBar;
    private TextView tvSongName, tvAlbumName;
    /**
     * Set by a tap on the minimize icon and cleared by a tap on the equalizer icon.
     * setMinibarVisibility reads it so a bar the user collapsed is not expanded again.
     */
    private boolean isMinimizeTap;

    public boolean isMinimizeTap() {
        return isMinimizeTap;
    }

    public void setMinimizeTap(boolean minimizeTap) {
        isMinimizeTap = minimizeTap;
    }

    private ImageView ivMinimize, ivEquilizer,btnBackword,btnPrevious,btnPlayPause,btnNext,btnForward;
    private RelativeLayout relativeMinimize,relativeMaximize,rlMusicBarLayout;
    private AnimationDrawable animEquilizer;
    private View progressBar;
    private RelativeLayout mLayout;
    private boolean isMinimize = true;
    private LinearLayout layout_songname;
    /**
     * Cached by setDetails each time the bar's text is refreshed.
     */
    private Audio currentAudio;
    private boolean isDownloadScreen;
    private boolean isExceptionThrown;

    /**
     * Created eagerly, so there is one instance per process. Its view fields point to whichever
     * bar view was last passed to initViews.
     */
    private static final AapMinibarManager ourInstance = new AapMinibarManager();

    public static AapMinibarManager getInstance() {
        return ourInstance;
    }

    public void initViews(View musicBar)
    {
        mMusicBar = musicBar;
        if(mMusicBar != null)
        {
            rlMusicBarLayout = mMusicBar.findViewById(R.id.music_root_layout);
            ivMinimize = mMusicBar.findViewById(R.id.ivMinimizeView);
            relativeMaximize = mMusicBar.findViewById(R.id.relativeMaximize);
            relativeMinimize = mMusicBar.findViewById(R.id.relativeMinimize);
            ivEquilizer = mMusicBar.findViewById(R.id.ivEqullizer);
            tvSongName = mMusicBar.findViewById(R.id.tvSongName);
            tvAlbumName = mMusicBar.findViewById(R.id.tvAlbumName);
            btnBackword = mMusicBar.findViewById(R.id.btnBackword);
            btnPlayPause = mMusicBar.findViewById(R.id.btnPlayPause);
            btnForward = mMusicBar.findViewById(R.id.btnForward);
            btnNext = mMusicBar.findViewById(R.id.btnNext);
            btnPrevious = mMusicBar.findViewById(R.id.btnPrevious);
            progressBar = mMusicBar.findViewById(R.id.minibar_progressbar);
            AppUtils.setProgressColor(mMusicBar.getContext(),mMusicBar,com.obvomex.GoodIsTheNewCool.R.id.progressbar);
            layout_songname = mMusicBar.findViewById(R.id.layout_songname);

            // Marking the title selected lets a marquee ellipsize, if the layout sets one, scroll
            // a long song name.
            tvSongName.setSelected(true);

            // Registration routes player events such as resume, pause and progress to this bar's
            // callbacks.
            AudioPlayerInterface.getInstance(AppDelegate.getAppContext()).addAudioPlayerCallback(this);

            btnPrevious.setOnClickListener(this);
            btnPlayPause.setOnClickListener(this);
            btnNext.setOnClickListener(this);
            btnBackword.setOnClickListener(this);
            btnForward.setOnClickListener(this);
            ivMinimize.setOnClickListener(this);
            ivEquilizer.setOnClickListener(this);
            layout_songname.setOnClickListener(this);

            AapSetting aapSetting = AppUtils.getAapSetting();
            // A setting value of 0 shows the previous and next track buttons. Any other value, or
            // no settings at all, shows the 30-second seek buttons handled in onClick.
            if(aapSetting != null && aapSetting.getMusic_bar_setting() == 0)
            {
                btnBackword.setVisibility(View.GONE);
                btnForward.setVisibility(View.GONE);

                btnPrevious.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
            }
            else
            {
                btnBackword.setVisibility(View.VISIBLE);
                btnForward.setVisibility(View.VISIBLE);

                btnPrevious.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
            }

            ivEquilizer.setImageResource(R.drawable.music_bar_animation);
            int positionTwo = AppUtils.getObvomexPrimaryColorCms(musicBar.getContext());
            ivEquilizer.setColorFilter(positionTwo);

            // The cast needs music_bar_animation to be an animation-list drawable. The tint set
            // above applies to its frames.
            animEquilizer = (AnimationDrawable) ivEquilizer.getDrawable();

            // The equalizer starts stopped and set to one-shot until a resume callback starts it
            // looping.
            setEquilizerState(false);
            animEquilizer.setOneShot(true);
        }
        else
        {
            AndroidLogger.logMessage("view not found.");
        }
        // Visibility is decided only when the root layout was found. A null view, or one without
        // that layout, skips it.
        if (rlMusicBarLayout != null)
            setMinibarVisibility();
    }

    /**
     * First asks setViewVisibility whether the host screen allows the bar at all. If the shared
     * mini bar is allowed and no cast session is connected, this bar shows, either expanded or
     * collapsed. Otherwise the mini bar type switches to CHROME_CAST and the cast manager binds
     * the same view.
     */
    private void setMinibarVisibility() {
        boolean isVisible = setViewVisibility();
        if (isVisible) {
            /**
             * To check whether if user has cast card connected
             * and it has cast card available opened then show chromecast music bar
             * instead of AAP card
             * */
            if (MiniBarManager.getInstance().isShowMiniBar()
                    && !CastDataProviderSingleton.getInstance(rlMusicBarLayout.getContext()).isCastConnected()) {
                rlMusicBarLayout.setVisibility(View.VISIBLE);
                // The bar opens expanded only when the app's default-open flag is set and the user
                // has not collapsed it. Otherwise it shows collapsed, with only the equalizer
                // matching playback.
                if (AppDelegate.getInstance().isDefaultopen() && !isMinimizeTap()) {
                    maximize();
                    setDetails();
                    onPlayPauseIcon();
                } else {
                    relativeMaximize.setVisibility(View.GONE);
                    relativeMinimize.setVisibility(View.VISIBLE);
                    equilizerAnimationStateManage();
                }
            } else {
                MiniBarManager.getInstance().setMinibarEnumType(MiniBarManager.Minibar_Enum.CHROME_CAST);
                ChromeCastMinibarManager.getInstance().initViews(mMusicBar);
            }
        }
    }

    @Override
    public boolean doHandleLockAudio()
    {
        return false;
    }

    @Override
    public void onConectionError() {
        // A connection error is shown the same way as a pause: play icon and stopped equalizer.
        onSongPause();
    }

    @Override
    public void onShowProgress() {
        // INVISIBLE rather than GONE keeps the button's space, so the spinner swaps in without the
        // layout shifting.
        progressBar.setVisibility(View.VISIBLE);
        btnPlayPause.setVisibility(View.INVISIBLE);
        setDetails();
    }

    @Override
    public void onDissmissProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        btnPlayPause.setVisibility(View.VISIBLE);
        onPlayPauseIcon();
        setDetails();
    }

    @Override
    public void onPreparedAudio(Audio audio, int totalTime) {

    }

    @Override
    public void onPlayingNextSong(int totalSong) {
        setDetails();
        AudioPlayerInterface audioPlayerInterface = AudioPlayerInterface.getInstance(AppDelegate.getAppContext());
        Audio currentAudio = audioPlayerInterface.getCurrentAudio();
        if(currentAudio != null && currentAudio.isLocked())
        {
            // Locked audio clears any spinner and dims the play button to 30%. onClick also
            // ignores play/pause taps while the current audio is locked.
            onDissmissProgress();
            btnPlayPause.setAlpha(0.3f);
        }
        else
        {
            btnPlayPause.setAlpha(1.0f);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onSongResume() {
        setEquilizerState(true);
        btnPlayPause.setImageResource(R.drawable.pause_icon_aap);
    }

    @Override
    public void onSongPause() {
        setEquilizerState(false);
        btnPlayPause.setImageResource(R.drawable.play_icon_aap);
    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onError(String errorMessage) {

    }

    /**
     * While playing, the animation loops. When paused, it stops and is set back to one-shot. Both
     * branches skip when initViews has not yet built the animation.
     */
    private void setEquilizerState(boolean isPlaying) {
        if (animEquilizer != null) {
            if (isPlaying) {
                animEquilizer.start();
                animEquilizer.setOneShot(false);
            } else {
                animEquilizer.stop();
                animEquilizer.setOneShot(true);
            }
        }
    }

    @Override
    public void onTimeChange(long duration) {

    }

    @Override
    public void resetPlayerInfo(int totalSong) {

    }

    /**
     * With no current audio, the bar is hidden and the old title and album are left as they were.
     */
    private void setDetails() {
        AudioPlayerInterface audioPlayerInterface = AudioPlayerInterface.getInstance(AppDelegate.getAppContext());

        currentAudio = audioPlayerInterface.getCurrentAudio();
        if(currentAudio == null)
        {
            hideMusicBar();
            return;
        }

        setSongName(currentAudio.getTitle());

        setAlbumName(currentAudio.getAlbumName());

        onPlayPauseIcon();
    }

    private void onPlayPauseIcon() {
        if(btnPlayPause != null) {
            // The icon follows the player's own isPlaying state, not the last callback received.
            if (AudioPlayerInterface.getInstance(AppDelegate.getAppContext()).isPlaying()) {
                btnPlayPause.setImageResource(R.drawable.pause_icon_aap);
            } else {
                btnPlayPause.setImageResource(R.drawable.play_icon_aap);
            }
        }
    }

    public void hideMusicBar()
    {
        try
        {
            // Failures here, such as the root layout not yet bound, are logged instead of thrown.
            hideMusicBarWithRemove();
        }
        catch (Exception ex)
        {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    public void setSongName(String songName)
    {
        if(tvSongName != null)
            tvSongName.setText(songName);
    }

    public void setAlbumName(String albumName)
    {
        if(tvAlbumName != null) {
            // A blank album name removes the album row entirely, so the title takes its space.
            if (StringUtils.isBlank(albumName)) {
                tvAlbumName.setVisibility(View.GONE);
            } else {
                tvAlbumName.setVisibility(View.VISIBLE);
                tvAlbumName.setText(albumName);
            }
        }
    }

    public void hideMusicBarWithRemove()
    {
        rlMusicBarLayout.setVisibility(View.GONE);
    }

    /**
     * The collapsed view appears at once. The expanded view slides right and becomes INVISIBLE
     * only at the animation's end, so it stays visible while it slides.
     */
    public void minimize()
    {
        setMinimize(true);
        Animation translate = AnimationUtils.loadAnimation(AppDelegate.getAppContext(), R.anim.slide_to_right);
        relativeMinimize.setVisibility(View.VISIBLE);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeMaximize.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        relativeMaximize.startAnimation(translate);
        equilizerAnimationStateManage();
    }

    private void equilizerAnimationStateManage() {
        AudioPlayerInterface audioPlayerInterface = AudioPlayerInterface.getInstance(AppDelegate.getAppContext());
        if(audioPlayerInterface != null && animEquilizer != null)
        {
            setEquilizerState(audioPlayerInterface.isPlaying());
        }
    }

    private void setAboveDownloadMax(boolean isDownloadScreen) {
    }

    private void setAboveDownloadMini(boolean isDownloadScreen) {
    }

    public void maximize()
    {
        setMinimize(false);
        // The swap is immediate, then the expanded view slides in from the right.
        relativeMinimize.setVisibility(View.GONE);
        relativeMaximize.setVisibility(View.VISIBLE);

        Animation translate = AnimationUtils.loadAnimation(AppDelegate.getAppContext(), R.anim.slide_to_left);
        relativeMaximize.startAnimation(translate);
        equilizerAnimationStateManage();
        onPlayPauseIcon();
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            // The minimize and equalizer taps record isMinimizeTap, so a later visibility pass
            // keeps the state the user chose.
            case R.id.ivMinimizeView:
                setMinimize(true);
                minimize();
                setMinimizeTap(true);
                break;

            case R.id.ivEqullizer:
                setMinimize(false);
                maximize();
                setMinimizeTap(false);
                break;

            case R.id.btnPrevious:
                AudioPlayerInterface.getInstance(AppDelegate.getAppContext()).previous(-1);
                break;
            case R.id.btnPlayPause:
                AudioPlayerInterface audioPlayerInterface = AudioPlayerInterface.getInstance(AppDelegate.getAppContext());
                // Taps on a locked track are ignored, matching the dimmed button set in
                // onPlayingNextSong.
                if(audioPlayerInterface.getCurrentAudio() != null && audioPlayerInterface.getCurrentAudio().isLocked())
                {
                    return;
                }
                onPlayPause();
                break;
            case R.id.btnNext:
                AudioPlayerInterface.getInstance(AppDelegate.getAppContext()).next(-1);
                break;
            case R.id.btnBackword:
                // The seek buttons move 30 seconds, passed as -30000 and 30000 milliseconds.
                moveToPostion(-30 * 1000);
                break;
            case R.id.btnForward:
                moveToPostion(30 * 1000);
                break;
            case R.id.layout_songname:
                ApplicationPager.openAdvancedAudioPlayer(v.getContext());
                break;
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public AapMinibarManager setMinimize(boolean minimize) {
        isMinimize = minimize;
        return  this;
    }

    public void setDownloadScreenFlag(boolean isDownloadScreen) {
        this.isDownloadScreen = isDownloadScreen;
    }

    public void showMusicBar()
    {
        // Nothing happens until the player has started. After that, setDetails may hide the bar
        // again if there is no current audio.
        if(!AudioPlayerInterface.getInstance(AppDelegate.getAppContext()).isStarted())
        {
            return;
        }

        if(rlMusicBarLayout != null)
            rlMusicBarLayout.setVisibility(View.VISIBLE);
        setDetails();
        try
        {
            equilizerAnimationStateManage();
            onPlayPauseIcon();
        }
        catch (Exception ex)
        {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    /**
     * Fades in from 0 to 1 when asked for VISIBLE, and fades out for any other value. setFillAfter
     * keeps the final alpha, but the view's visibility property is not changed.
     */
    public void startAlphaAnimation (View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }
    private Bitmap[] resToBitmap(int[] resID){
        return new Bitmap[resID.length];
    }
    private BitmapDrawable[] changeColorBitmap(final Bitmap[] bmp){
        final BitmapDrawable[] bitmapDrawable = new BitmapDrawable[bmp.length];
        for(int i=0;i<bmp.length;i++){
            AppUtils.tintImage(bmp[i], AppUtils.getObvomexPrimaryColorCms(AppDelegate.getAppContext()));
        }
        return bitmapDrawable;
    }
    /**
     * Each frame lasts 30 ms, so the twenty wave frames loop every 600 ms. Starting is posted to
     * the view's queue so it runs after the current layout pass.
     */
    private void animationMusicBar(BitmapDrawable[] bmp){
        final AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        for(int i =0;i<bmp.length;i++){
            animation.addFrame(bmp[i],30);
        }
        ivEquilizer.setBackgroundDrawable(animation);
        ivEquilizer.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }
    private void animationMethod() {
        int[] resID = new int[] {
                R.drawable.wave_0000,
                R.drawable.wave_0001,
                R.drawable.wave_0002,
                R.drawable.wave_0003,
                R.drawable.wave_0004,
                R.drawable.wave_0005,
                R.drawable.wave_0006,
                R.drawable.wave_0007,
                R.drawable.wave_0008,
                R.drawable.wave_0009,
                R.drawable.wave_0010,
                R.drawable.wave_0011,
                R.drawable.wave_0012,
                R.drawable.wave_0013,
                R.drawable.wave_0014,
                R.drawable.wave_0015,
                R.drawable.wave_0016,
                R.drawable.wave_0017,
                R.drawable.wave_0018,
                R.drawable.wave_0019
        };
        Bitmap[] bmp = resToBitmap(resID);
        BitmapDrawable[] newBitmapDrawable = changeColorBitmap(bmp);
        animationMusicBar(newBitmapDrawable);

    }
    private void onPlayPause()
    {

        // The toggle is chosen from the player's live state, not from the icon shown.
        if(AudioPlayerInterface.getInstance(AppDelegate.getAppContext()).isPlaying())
        {
            onPlayerPause();
        }
        else
        {
            onPlayerPlay();
        }
    }
    private void onPlayerPause()
    {
        // The icon is set directly, without waiting for the player's onSongPause callback. The
        // app-wide playing flag is updated alongside.
        onDissmissProgress();
        AudioPlayerInterface.getInstance(AppDelegate.getAppContext()).pause();
        AppDelegate.getInstance().setAapPlaying(false);
        btnPlayPause.setImageResource(R.drawable.play_icon_aap);
    }
    private void onPlayerPlay()
    {
        onDissmissProgress();
        AudioPlayerInterface.getInstance(AppDelegate.getAppContext()).continueAudio();
        AppDelegate.getInstance().setAapPlaying(true);
        btnPlayPause.setImageResource(R.drawable.pause_icon_aap);
    }
    private void moveToPostion(int milliseconds)
    {
        AudioPlayerInterface audioPlayerInterface = AudioPlayerInterface.getInstance(AppDelegate.getAppContext());
        // When audio is not playing, a seek tap starts playback instead, and the offset is
        // dropped. Only while playing does it skip by the given milliseconds, for example -30000
        // to go back 30 seconds.
        if (!audioPlayerInterface.isPlaying())
        {
            audioPlayerInterface.playAudio();
        }
        else
        {
            audioPlayerInterface.skipForward(milliseconds);
        }
    }

    public boolean isExceptionThrown() {
        return isExceptionThrown;
    }

    /**
     * Returns true only if the bar ends up visible. On the listed screens the bar is hidden and its
     * icon and equalizer are set to paused. Playback itself is not paused here. A connected cast
     * session is left to setMinibarVisibility, which hands the bar to the cast mini bar.
     */
    private boolean setViewVisibility() {
        boolean isVisible = false;
        Context context = rlMusicBarLayout.getContext();
        if (context != null) {
            context = rlMusicBarLayout.getContext();
            // The margin is applied before the visibility check, so it is already in place
            // whichever way the bar ends up.
            setLayoutMarginAsPerContext(context);

            if (context instanceof AdvancedVideoPlayerActivity
                    || context instanceof DialogActivity
                    || context instanceof AdvancedVideoPlayerActivitySeries
                    || context instanceof AdvancedVideoPlayerActivityMovies
                    || context instanceof SplashActivity) {
                rlMusicBarLayout.setVisibility(View.GONE);
                onSongPause();
            } else
                rlMusicBarLayout.setVisibility(View.VISIBLE);
        }
        // The result is read back from the view. With a null context, it reflects whatever
        // visibility the layout already had.
        if (rlMusicBarLayout.getVisibility() == View.VISIBLE)
            isVisible = true;
        return isVisible;
    }

    private void setLayoutMarginAsPerContext(Context context) {
        // Only on the discussion and conversation screens is the layout replaced. Any other screen
        // keeps its existing layout params.
        if (context instanceof DiscussionActivityWithCardUi
                || context instanceof ConversationActivity
                || context instanceof NewDiscussionActivity) {

            // The bottom margin is 100 pixels, or 200 when the sticker proxy is enabled, which
            // keeps the bar above the screen's bottom input area.
            int bottomMargin = 100;
            if (MakeMojiProxy.isEnabled())
                bottomMargin += 100; // extra space when stickers are enabled

            @SuppressLint("WrongConstant") FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT
            );

            int aapCardBottomMargin = bottomMargin;
            frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            frameLayoutParams.setMargins(0, 0, 0, aapCardBottomMargin);
            // FrameLayout params are set here, so on these screens the bar's parent is expected to
            // be a FrameLayout.
            rlMusicBarLayout.setLayoutParams(frameLayoutParams);
        }
    }
}
