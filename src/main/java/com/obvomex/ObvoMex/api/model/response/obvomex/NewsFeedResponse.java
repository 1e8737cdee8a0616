package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of feed cards (a feed, a feed topic, the home carousel or the merchandise strip) with
 * its paging links. The carousel answer also carries how the carousel looks and its countdown
 * clock; the merchandise answer says whether it holds products and the server's time.
 */
public class NewsFeedResponse extends Response {

    public static final APIParsingModule<NewsFeedResponse> PARSER = new APIParsingModule<NewsFeedResponse>() {
        @Override
        public NewsFeedResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, NewsFeedResponse.class);
        }
    };

    private ArrayList<NewsFeedItem> cards;
    private NewsFeedPagination pagination;
    @SerializedName("carousel_border_color")
    private String carouselBorderColor;
    private boolean carousel_box_outline_color;
    private boolean carousel_auto_rotation;
    private boolean carousel_gradient;
    private boolean enable_countdown_clock;
    private CountdownClockInfo countdown_clock_info;
    @SerializedName("has_product")
    private boolean hasProduct;
    /**
     * The server's clock when it answered, epoch milliseconds.
     */
    @SerializedName("device_time")
    private long deviceTime;

    public List<NewsFeedItem> getCards() {
        return cards;
    }

    public void setCards(ArrayList<NewsFeedItem> cards) {
        this.cards = cards;
    }

    /**
     * Makes the page hold just this card.
     */
    public void setCard(NewsFeedItem card) {
        cards = new ArrayList<>();
        cards.add(card);
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public String getCarouselBorderColor() {
        return carouselBorderColor;
    }

    public boolean isCarousel_box_outline_color() {
        return carousel_box_outline_color;
    }

    public boolean isCarousel_auto_rotation() {
        return carousel_auto_rotation;
    }

    public boolean isCarousel_gradient() {
        return carousel_gradient;
    }

    public boolean isEnable_countdown_clock() {
        return enable_countdown_clock;
    }

    public CountdownClockInfo getCountdown_clock_info() {
        return countdown_clock_info;
    }

    public boolean isHasProduct() {
        return hasProduct;
    }

    public long getDeviceTime() {
        return deviceTime;
    }

    // live: the look of a movies or series page
    private MovieThemeInfo theme_info;

    /** The colours of a movies, series or seasons page; null when the page has none. */
    public MovieThemeInfo getTheme_info() {
        return theme_info;
    }
}
