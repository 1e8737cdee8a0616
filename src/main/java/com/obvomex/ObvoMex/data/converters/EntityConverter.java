package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;

/**
 * Turns one API object (A) into the local entity (E) the store and the screens use. currentUser
 * is the signed-in user, for the rules that depend on who is looking (read state, ownership).
 */
public interface EntityConverter<E, A> {

    E convert(A apiObject, GuestUser currentUser);
}
