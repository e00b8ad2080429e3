package com.a.a.h;

import com.a.a.h.b.k;

/**
 * Stand-in for the image library's request listener (kept under its obfuscated name): hears a
 * load's failure or its loaded resource; true means the listener showed it itself.
 */
public interface d {
    boolean onException(Exception e, Object model, k target, boolean isFirstResource);

    boolean onResourceReady(Object resource, Object model, k target, boolean isFromMemoryCache,
                            boolean isFirstResource);
}
