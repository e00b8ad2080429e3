package com.a.a.h.b;

/**
 * Stand-in for the image library's target (kept under its obfuscated name): where a loaded
 * image goes. Nothing is called on it.
 */
public interface k {
}
