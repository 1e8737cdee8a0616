package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

/**
 * The latest comment on a post: who wrote what, and when.
 */
public class LastMessage {
    private String text;
    private String _create_date;
    private GuestUser created_by;

    public String getText() {
        return text;
    }

    public Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public GuestUser getCreatedBy() {
        return created_by;
    }
}
