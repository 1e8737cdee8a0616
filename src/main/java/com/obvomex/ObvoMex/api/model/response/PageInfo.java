package com.obvomex.ObvoMex.api.model.response;

import org.json.JSONObject;

/**
 * Paging of a list answer: the cursor of the next page, or null on the last page.
 */
public class PageInfo {
    public static final PageInfo NULL = new PageInfo(null, 0);

    public final String next;
    public final int nextPage;

    public PageInfo(String next, int nextPage) {
        this.next = next;
        this.nextPage = nextPage;
        this.pid = nextPage > 1 ? String.valueOf(nextPage) : "1";
    }

    /**
     * Reads {"page_info": {"next": "...", "next_page": n}}; a missing block gives NULL.
     */
    public static PageInfo from(JSONObject json) {
        JSONObject info = json == null ? null : json.optJSONObject("page_info");
        if (info == null) return NULL;
        String next = info.isNull("next") ? null : info.optString("next", null);
        return new PageInfo(next, info.optInt("next_page", 0));
    }

    // forum

    /**
     * The page a paged list asks for next (RequestBuilder.PageBuilder.setPid): "1" when there is
     * no further page, so a list at "1" stops paging.
     */
    public final String pid;
}
