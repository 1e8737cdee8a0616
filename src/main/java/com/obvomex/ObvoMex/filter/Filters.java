package com.obvomex.ObvoMex.filter;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The rules that keep content from users it is not meant for.
 */
public class Filters {

    /**
     * With the community's gender firewall on, a button meant for one gender is closed to users
     * of another gender and to users whose gender is unknown.
     */
    public class GenderFireWallFilter {

        public boolean isCardRestrictedByGenderFirewall(CTAButtonBean button) {
            ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
            if (client == null || !client.isGender_firewall() || button == null || StringUtils.isBlank(button.getGender())) {
                return false;
            }
            MainUser user = AppSession.getInstance().getMainUser();
            return user == null || StringUtils.isBlank(user.getGender()) || !button.getGender().equalsIgnoreCase(user.getGender());
        }
    }
}
