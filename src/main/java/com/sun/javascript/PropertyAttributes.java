/*
 * Bit flags for property declarations, powers of two so they combine with OR; ReadOnly and
 * DontDelete together give 5.
 */
package com.sun.javascript;

interface PropertyAttributes {
  int Empty = 0;
  int ReadOnly = 1;
  int DontEnum = 2;
  int DontDelete = 4;
}
