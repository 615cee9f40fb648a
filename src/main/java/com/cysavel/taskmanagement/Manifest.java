/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.cysavel.taskmanagement;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cysavel.taskmanagement.permission.C2D_MESSAGE";
    }
}
