/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.evnedor.tmip.interfacedata;

public class InterFaceData {
}
