package com.obvomex.ObvoMex;

/**
 * Exposes the C2D_MESSAGE permission name as a compile-time string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obvomex.GoodIsTheNewCool.permission.C2D_MESSAGE";
    }
}
