/*
 * Parses the static-pages answer through Gson into the policy texts and the settings of the
 * consent boxes on the registration form. Each field maps to the answer key of the same name. Each
 * consent box has its text and three flags: whether it is shown, whether it must be ticked, and
 * whether it starts ticked. The cookie popup has an enable flag and its own text.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The community's policy pages and the consent texts shown at registration.
 */
public class StaticPagesResponse extends Response {

    public static final APIParsingModule<StaticPagesResponse> PARSER = new APIParsingModule<StaticPagesResponse>() {
        @Override
        public StaticPagesResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, StaticPagesResponse.class);
        }
    };

    private String privacy_policy;
    private String terms_of_service;
    private boolean cookie_policy_popup_enabled;

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public String getTerms_of_service() {
        return terms_of_service;
    }

    public boolean getCookie_policy_popup_enabled() {
        return cookie_policy_popup_enabled;
    }

    // splash: the consent boxes of the registration form
    private String additional_policy_text;
    /**
     * A missing flag key leaves the flag false, so a box the answer leaves out reads as hidden,
     * optional and unticked.
     */
    private boolean additional_policy_show;
    private boolean additional_policy_required;
    private boolean additional_policy_box_checked_by_default;
    private String email_optin_text;
    /**
     * The email box's show and required flags use the optin_text_ prefix, while its default tick
     * state uses the email_ prefix. Despite the different names, all four email-box fields
     * describe one box.
     */
    private boolean optin_text_show;
    private boolean optin_text_required;
    private boolean email_box_checked_by_default;

    /** HTML text of the additional policy the user may have to accept. */
    public String getAdditional_policy_text() {
        return additional_policy_text;
    }

    public boolean isAdditional_policy_show() {
        return additional_policy_show;
    }

    public boolean isAdditional_policy_required() {
        return additional_policy_required;
    }

    public boolean isAdditional_policy_box_checked_by_default() {
        return additional_policy_box_checked_by_default;
    }

    /** HTML text of the email opt-in box. */
    public String getEmail_optin_text() {
        return email_optin_text;
    }

    public boolean isOptin_text_show() {
        return optin_text_show;
    }

    public boolean isOptin_text_required() {
        return optin_text_required;
    }

    public boolean isEmail_box_checked_by_default() {
        return email_box_checked_by_default;
    }

    private String cookie_policy_popup_text;

    /** The text of the cookie-policy popup (HTML allowed). */
    public String getCookie_policy_popup_text() {
        return cookie_policy_popup_text;
    }
}
