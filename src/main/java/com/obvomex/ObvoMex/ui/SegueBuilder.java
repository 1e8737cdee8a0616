/*
 * Replaces a container's content with a new instance of one fragment class. The setters only
 * record options and return the builder for chaining. segueTo creates the fragment by reflection,
 * applies those options, then commits and runs the transaction at once.
 */
package com.obvomex.ObvoMex.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows a fragment of a given class in a container: with arguments, optional custom animations
 * and optionally on the back stack. segueTo returns the fragment now shown.
 */
public class SegueBuilder {
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final Class<? extends Fragment> fragmentClass;
    private Bundle args;
    private boolean addToBackStack;
    private boolean animate;
    /**
     * The enter, exit, popEnter and popExit resource ids, applied only when animate is also true.
     */
    private int[] animations;

    public SegueBuilder(FragmentManager fragmentManager, int containerId, Class<? extends Fragment> fragmentClass) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.fragmentClass = fragmentClass;
    }

    public SegueBuilder withArgs(Bundle args) {
        this.args = args;
        return this;
    }

    public SegueBuilder addToBackStack() {
        addToBackStack = true;
        return this;
    }

    public SegueBuilder animate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public SegueBuilder setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        animations = new int[]{enter, exit, popEnter, popExit};
        return this;
    }

    public Fragment segueTo() {
        Fragment fragment;
        try {
            // Reflection needs a public no-argument constructor; if there is none, the failure is
            // rethrown as an IllegalArgumentException naming the class.
            fragment = fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fragmentClass + " needs a public no-argument constructor", e);
        }
        if (args != null) fragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate && animations != null) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        // The class name is the tag here and also the back-stack entry name, so findFragmentByTag
        // can find the fragment by its class name.
        transaction.replace(containerId, fragment, fragmentClass.getName());
        if (addToBackStack) transaction.addToBackStack(fragmentClass.getName());
        // Allowing state loss lets the commit run after onSaveInstanceState without throwing, but
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        // Runs the commit right away, so the replacement is done before the fragment is returned.
        fragmentManager.executePendingTransactions();
        return fragment;
    }
}
