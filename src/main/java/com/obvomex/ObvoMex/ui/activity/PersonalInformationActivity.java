package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.ui.fragment.PersonalInfoFragment;

/**
 * The buyer's details step of a checkout (PersonalInfoFragment): where the receipt and the goods go.
 */
public class PersonalInformationActivity extends CheckoutHostActivity {

    @Override
    protected Fragment createStep(Bundle arguments) {
        return PersonalInfoFragment.newInstance(arguments);
    }
}
