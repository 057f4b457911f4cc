// Stand-in for the RichLinkPreview library (io.github.ponnamkarthik.richlinkpreview): result of
// RichLinkView.setLink, called on the main thread.
package io.github.ponnamkarthik.richlinkpreview;

public interface ViewListener {
    void onSuccess(boolean status);

    void onError(Exception e);
}
