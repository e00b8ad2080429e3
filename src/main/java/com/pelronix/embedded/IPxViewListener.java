/*
 * Callbacks a view makes about its life cycle, page loads, errors, transforms, external windows,
 * window settings and page dialogs.
 */
package com.pelronix.embedded;

/**
 * Hears a PelroNix view's events.
 */
public interface IPxViewListener {
    void OnViewLoaded(int code, String msg);

    void OnViewDestroy();

    void OnLoadComplete(String url, int code);

    void OnInternalError(int code, String msg);

    void OnEventTransform(EPxTransformType type, int x, int y);

    void OnExternalOpen(String url, String target, String features, boolean replace, IPxExternOpenListener listener);

    void OnExternalClose();

    void OnSetWindowPass(boolean pass);

    void OnSetWindowPriority(int priority);

    /**
     * Boxed, so an implementation can return null as well as true or false.
     */
    Boolean OnEventConfirm(String msg);

    String OnEventPrompt(String msg, String defaultText);

    void OnMessage(String msg);
}
