package com.obvomex.ObvoMex.api.model.response;

/**
 * A category of the community's merchandise store.
 */
public class MerchandiseCategories {
}
