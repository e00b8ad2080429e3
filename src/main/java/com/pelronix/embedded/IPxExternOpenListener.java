package com.pelronix.embedded;

/**
 * Told the outcome of a page's request to open an external window.
 */
public interface IPxExternOpenListener {
}
