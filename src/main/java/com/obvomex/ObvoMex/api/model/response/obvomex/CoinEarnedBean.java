/*
 * Gson model holding one double per user action, such as logging in, liking, commenting, posting,
 * sharing, watching, reading and listening, plus an image string under its own JSON key. Fields
 * without @SerializedName are matched to JSON keys by their exact field names, so renaming a field
 * changes the key it reads.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoinEarnedBean {
    @Expose
    private double initial_login;
    @Expose
    private double daily_login;
    @Expose
    private double like;
    @Expose
    private double comment;
    @Expose
    private double post_in_forum;
    @Expose
    private double another_user_like_ur_comment;
    @Expose
    private double share;
    @Expose
    private double watch_video;
    @Expose
    private double read_article;
    @Expose
    private double listen_to_song;
    /**
     * This field has a getter but no setter, so only deserialization fills it. If the key is
     * absent from the JSON, it stays 0.0.
     */
    @Expose
    private double listen_song_in_playlist;
    @Expose
    private double click_merch;

    @SerializedName("merchandise_award_coin_image")
    private String shoppingCoinRewardImage;

    public double getListen_song_in_playlist() {
        return listen_song_in_playlist;
    }

    public double getInitial_login() {
        return initial_login;
    }

    public void setInitial_login(double initial_login) {
        this.initial_login = initial_login;
    }

    public double getDaily_login() {
        return daily_login;
    }

    public void setDaily_login(double daily_login) {
        this.daily_login = daily_login;
    }

    public double getLike() {
        return like;
    }

    public void setLike(double like) {
        this.like = like;
    }

    public double getComment() {
        return comment;
    }

    public void setComment(double comment) {
        this.comment = comment;
    }

    public double getPost_in_forum() {
        return post_in_forum;
    }

    public void setPost_in_forum(double post_in_forum) {
        this.post_in_forum = post_in_forum;
    }

    public double getAnother_user_like_ur_comment() {
        return another_user_like_ur_comment;
    }

    public void setAnother_user_like_ur_comment(double another_user_like_ur_comment) {
        this.another_user_like_ur_comment = another_user_like_ur_comment;
    }

    public double getShare() {
        return share;
    }

    public void setShare(double share) {
        this.share = share;
    }

    public double getWatch_video() {
        return watch_video;
    }

    public void setWatch_video(double watch_video) {
        this.watch_video = watch_video;
    }

    public double getRead_article() {
        return read_article;
    }

    public void setRead_article(double read_article) {
        this.read_article = read_article;
    }

    public double getListen_to_song() {
        return listen_to_song;
    }

    public void setListen_to_song(double listen_to_song) {
        this.listen_to_song = listen_to_song;
    }

    public double getClick_merch() {
        return click_merch;
    }

    public void setClick_merch(double click_merch) {
        this.click_merch = click_merch;
    }

    public String getShoppingCoinRewardImage() {
        return shoppingCoinRewardImage;
    }

    public void setShoppingCoinRewardImage(String shoppingCoinRewardImage) {
        this.shoppingCoinRewardImage = shoppingCoinRewardImage;
    }
}
