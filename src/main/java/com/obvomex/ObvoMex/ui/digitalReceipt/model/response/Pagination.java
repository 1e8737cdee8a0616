package com.obvomex.ObvoMex.ui.digitalReceipt.model.response;

/**
 * Paging of a purchase history answer: the page it is and the next one (null on the last page).
 */
public class Pagination {

    private String current;
    private String next;
    private int total;

    public String getCurrent() {
        return current;
    }

    public String getNext() {
        return next;
    }

    public int getTotal() {
        return total;
    }
}
