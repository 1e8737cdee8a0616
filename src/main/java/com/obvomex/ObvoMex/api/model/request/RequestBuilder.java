package com.obvomex.ObvoMex.api.model.request;

/**
 * Entry points to the request builders.
 */
public class RequestBuilder {

    public static APIRequest.Builder getBuilder() {
        return new APIRequest.Builder();
    }

    // music
    public static AlbumsBuilder getAlbumsBuilder() {
        return new AlbumsBuilder();
    }

    public static PlaylistsBuilder getPlaylistsBuilder() {
        return new PlaylistsBuilder();
    }

    public static AapGenresFromIdRequestBuilder getAapGenresFromIdBuilder() {
        return new AapGenresFromIdRequestBuilder();
    }

    /**
     * The album list: suggested order or sorted by title, and only the albums of the chosen genres.
     */
    public static class AlbumsBuilder extends APIRequest.Builder {

        /** True lists the albums by title; false in the community's suggested order. */
        public AlbumsBuilder setSort(boolean sort) {
            setQueryParameter("sort", sort ? "title" : "suggested");
            return this;
        }

        /**
         * Limits the list to the given genres (GenreItem ids). No choice, or every genre of the
         * community chosen, sends no filter.
         */
        public AlbumsBuilder setGenreIds(java.util.Set<String> genreIds, android.content.Context context) {
            if (genreIds == null || genreIds.isEmpty()) return this;
            java.util.List<com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem> genres =
                    com.obvomex.ObvoMex.AppDelegate.getInstance().getGenreItemList();
            if (com.obvomex.ObvoMex.utils.AppUtils.isAllSelected(genres, genreIds)) return this;
            java.util.List<String> ids = new java.util.ArrayList<>(genreIds);
            java.util.Collections.sort(ids);
            setQueryParameter("genre_ids", android.text.TextUtils.join(",", ids));
            return this;
        }
    }

    /**
     * The community's playlists, in suggested order or by title.
     */
    public static class PlaylistsBuilder extends APIRequest.Builder {

        public PlaylistsBuilder setSort(boolean sort) {
            setQueryParameter("sort", sort ? "title" : "suggested");
            return this;
        }
    }

    /**
     * The current state of the albums the user keeps as favourites, named by their card ids.
     */
    public static class AapGenresFromIdRequestBuilder extends APIRequest.Builder {

        public AapGenresFromIdRequestBuilder setAccessToken(String accessToken) {
            setHeaderParameter("X-Auth-Token", accessToken);
            return this;
        }

        public AapGenresFromIdRequestBuilder setDeviceOs(String deviceOs) {
            setQueryParameter("device_os", deviceOs);
            return this;
        }

        public AapGenresFromIdRequestBuilder setAlbumFeedIds(java.util.List<String> albumFeedIds) {
            setQueryParameter("album_ids", android.text.TextUtils.join(",", albumFeedIds));
            return this;
        }
    }
}
