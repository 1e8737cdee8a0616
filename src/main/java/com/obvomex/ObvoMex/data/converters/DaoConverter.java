package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.Interaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts API objects into local entities: picks the converter registered for the entity class.
 */
public class DaoConverter {

    private static final Map<Class<?>, EntityConverter<?, ?>> CONVERTERS = new HashMap<>();

    static {
        CONVERTERS.put(DirectMessage.class, new DirectMessageConverter());
        CONVERTERS.put(DiscussionMessage.class, new DiscussionMessageConverter());
        CONVERTERS.put(Interaction.class, new InteractionConverter());
    }

    private DaoConverter() {
    }

    /**
     * The entity of the given class made from apiObject, which must be the API type that entity's
     * converter reads (Directmessage, Message or api Interaction). An entity class without a
     * converter throws IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public static <E> E convert(Class<E> entityClass, Object apiObject, GuestUser currentUser) {
        EntityConverter<E, Object> converter = (EntityConverter<E, Object>) CONVERTERS.get(entityClass);
        if (converter == null) {
            throw new IllegalArgumentException("no converter for " + entityClass.getName());
        }
        return converter.convert(apiObject, currentUser);
    }
}
