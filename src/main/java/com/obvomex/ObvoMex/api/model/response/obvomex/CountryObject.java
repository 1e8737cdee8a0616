package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.DropDownItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A country of the shipping address form with its states (res/raw/country_state2.json).
 */
public class CountryObject {
    private DropDownItem country;
    private List<DropDownItem> states;

    public DropDownItem getCountry() {
        return country;
    }

    public List<DropDownItem> getStates() {
        if (states == null) states = new ArrayList<>();
        return states;
    }
}
