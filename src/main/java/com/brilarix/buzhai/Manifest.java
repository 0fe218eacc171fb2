package com.brilarix.buzhai;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name registered for the Getui push service, scoped to this package.
         */
        public static final String buzhai="getui.permission.GetuiService.com.brilarix.buzhai";
    }
}
