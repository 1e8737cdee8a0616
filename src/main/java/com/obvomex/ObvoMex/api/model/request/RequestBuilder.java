package com.obvomex.ObvoMex.api.model.request;

/**
 * Entry points to the request builders.
 */
public class RequestBuilder {

    public static APIRequest.Builder getBuilder() {
        return new APIRequest.Builder();
    }

    // forum

    public static PageBuilder getPageBuilder() {
        return new PageBuilder();
    }

    public static FanWallPostBuilder getFanWallPostBuilder() {
        return new FanWallPostBuilder();
    }

    /**
     * A paged list request: the page to load (pid), the page size, and the search text and forum
     * groups a forum list is narrowed to.
     */
    public static class PageBuilder extends APIRequest.Builder {

        /**
         * The page to load, from 1 (see PageInfo.pid).
         */
        public PageBuilder setPid(String pid) {
            setQueryParameter("page", pid);
            return this;
        }

        public PageBuilder setPageSize(int pageSize) {
            setQueryParameter("per_page", String.valueOf(pageSize));
            return this;
        }

        public PageBuilder setQ(String q) {
            setQueryParameter("q", q);
            return this;
        }

        /**
         * Only posts of these forum groups; null or empty for all.
         */
        public PageBuilder setGroupIds(java.util.List<String> groupIds) {
            if (groupIds != null && !groupIds.isEmpty()) {
                setQueryParameter("group_ids", android.text.TextUtils.join(",", groupIds));
            }
            return this;
        }
    }

    /**
     * Extends the user's fan wall post: how long it stays on the wall, in seconds.
     */
    public static class FanWallPostBuilder extends APIRequest.Builder {

        public FanWallPostBuilder setDuration(long seconds) {
            setKeyValue("duration", seconds);
            return this;
        }
    }
}
