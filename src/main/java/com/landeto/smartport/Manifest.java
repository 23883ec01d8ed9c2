package com.landeto.smartport;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission string built from the application package name; it has to stay in step with that
     * package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.landeto.smartport.permission.C2D_MESSAGE";
    }
}
