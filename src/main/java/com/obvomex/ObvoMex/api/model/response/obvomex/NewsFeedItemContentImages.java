package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * The pictures of a card's content: its thumbnail and its promotional image, each at its original
 * address.
 */
public class NewsFeedItemContentImages {

    private Image thumbnail;
    private Image promo;

    public Image getThumbnail() {
        return thumbnail;
    }

    public Image getPromo() {
        return promo;
    }

    public void setPromo(Image promo) {
        this.promo = promo;
    }

    /** One picture at its original size. */
    public static class Image {
        private String original_url;

        public String getOriginalUrl() {
            return original_url;
        }

        public void setOriginal_url(String original_url) {
            this.original_url = original_url;
        }
    }
}
