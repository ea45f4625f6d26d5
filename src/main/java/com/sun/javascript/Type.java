package com.sun.javascript;

/**
 * There are three types of Types:
 * (1) Objects have no Java representation, they are purely JavaScript
 * Objects.  (2) PrimitiveTypes are in numberType, stringType and
 * booleanType.  Booleans and numbers have Java representations in
 * the wrappers.  (3) CompoundTypes (references and lists).
 *
 * ValueType is the basis for all Values as implemented by Java.
 *
 * The Types or Classes represent typed variants of Java Objects,
 * null, numbers, etc.  They are for the most part wrappers around
 * their Java counterparts, with the ValueType being general and used for
 * objects and the Primitive types being wrappers around Java
 * primitives such as double and String.
 */

public interface Type {}
