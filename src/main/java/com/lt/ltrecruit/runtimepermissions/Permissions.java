package com.lt.ltrecruit.runtimepermissions;

/**
 * Permission states.
 */
enum Permissions {

    /**
     * Permission granted.
     */
    GRANTED,

    /**
     * Permission denied.
     */
    DENIED,

    /**
     * Permission not found.
     */
    NOT_FOUND

}
