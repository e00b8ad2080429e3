package com.a.a;

import android.content.Context;

/**
 * Stand-in for the image library's entry point (kept under its obfuscated name): b(context)
 * gives the loader of a context, a(url) starts a request for a file path or an http(s) URL.
 */
public class e_2 {
    private final Context context;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 b(Context context) {
        return new e_2(context);
    }

    public a_2 a(String url) {
        return new a_2(context, url);
    }
}
