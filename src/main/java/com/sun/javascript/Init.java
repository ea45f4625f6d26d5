package com.sun.javascript;

/**
 * This interface is used by host object classes
 * to initialize and destroy their script objects.
 *
 */

interface Init {
    /**
     * The init methods shown mark obj initialized and install their hooks on it.
     */
    void init(ObjectType obj);
    void destroy(ObjectType obj);
}
