package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One row of the mosaic home screen: its widget type (1-3 a row of tiles, 0, 4 and 5 a sliding strip),
 * its height in percent of the screen width and its CTA buttons.
 */
public class CTARowBean extends Response {

    public static final APIParsingModule<CTARowBean> PARSER = new APIParsingModule<CTARowBean>() {
        @Override
        public CTARowBean parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, CTARowBean.class);
        }
    };

    /** The answer {"cta_rows": [...]}: the rows from top to bottom. */
    public static final APIParsingModule<ResponseList<CTARowBean>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<CTARowBean>>() {
        @Override
        public ResponseList<CTARowBean> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            ResponseList<CTARowBean> list = new ResponseList<>();
            list.setRestError(error);
            JSONArray array = error == null && jsonObject != null ? jsonObject.optJSONArray("cta_rows") : null;
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(GSON.fromJson(array.optJSONObject(i).toString(), CTARowBean.class));
            }
            return list;
        }
    };

    private int row_type;
    private float row_height;
    private List<CTAButtonBean> cta_buttons;

    public int getRow_type() {
        return row_type;
    }

    public float getRow_height() {
        return row_height;
    }

    public List<CTAButtonBean> getCta_buttons() {
        return cta_buttons;
    }

    public void setCta_buttons(List<CTAButtonBean> cta_buttons) {
        this.cta_buttons = cta_buttons;
    }
}
