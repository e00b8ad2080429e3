package com.pelronix.embedded;

/**
 * The kinds of transform a view's event reports.
 */
public enum EPxTransformType {
}
