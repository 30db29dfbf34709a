/*
 * Callbacks reporting the progress and final state of a download.
 */
package com.alnonor.fox.engtt.interfaces;

public interface DownloadListener {

    void onProgress(int progress);

    void onSuccess();

    void onFailed();

    void onPaused();

    void onCanceled();
}
