package com.obvomex.ObvoMex.ui;

import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Does what a CTA button (a schedule session's Join button) stands for, by its type: "el" opens
 * its link (a stream or a meeting), "elp" the landing page of its event. Other types do nothing
 * here.
 */
public class CTAButtonHandler {

    public static void onCTAButtonClicked(BaseActivity activity, CTAButtonBean ctaButtonBean) {
        if (activity == null || ctaButtonBean == null || StringUtils.isBlank(ctaButtonBean.getButton_type())) return;
        String type = ctaButtonBean.getButton_type();
        if (type.equalsIgnoreCase("el")) {
            if (!StringUtils.isBlank(ctaButtonBean.getExternal_link_url())) {
                AppUtils.openUrl(activity, ctaButtonBean.getExternal_link_url(), !ctaButtonBean.isUse_external_browser(), true, null);
            }
        } else if (type.equalsIgnoreCase("elp")) {
            ApplicationPager.openScheduleEventActivity(activity, ctaButtonBean.getScheduleBuilderId());
        }
    }
}
