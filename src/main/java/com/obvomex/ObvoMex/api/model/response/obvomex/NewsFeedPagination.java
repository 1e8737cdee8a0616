package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * The paging links of a card list: the addresses of the previous and next pages ("...?page=N"),
 * null at either end.
 */
public class NewsFeedPagination {

    private String prev;
    private String next;

    public String getPrev() {
        return prev;
    }

    public String getNext() {
        return next;
    }
}
