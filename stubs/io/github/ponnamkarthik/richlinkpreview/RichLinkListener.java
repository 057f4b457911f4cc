// Stand-in for the RichLinkPreview library (io.github.ponnamkarthik.richlinkpreview): tap on a preview
// whose default click handling is turned off.
package io.github.ponnamkarthik.richlinkpreview;

import android.view.View;

public interface RichLinkListener {
    void onClicked(View view, MetaData meta);
}
