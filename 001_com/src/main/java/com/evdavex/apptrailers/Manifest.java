package com.evdavex.apptrailers;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.evdavex.apptrailers.permission.C2D_MESSAGE";
    }
}
