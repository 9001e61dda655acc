package com.welberix.bnixfree.Util;

/**
 * Callback for requests whose result is ignored; success and error are both dropped.
 */
public final class NoOpResponseCallback implements Utils.ResponseCallback {
    @Override
    public void OnSuccess(String response) {
        // Ne rien faire
    }

    @Override
    public void OnError(String errorMessage) {
        // Ne rien faire
    }
}
