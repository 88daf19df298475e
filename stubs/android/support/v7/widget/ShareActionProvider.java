// Replacement for the support library's ShareActionProvider (not served here): the framework's
// android.widget.ShareActionProvider.
package android.support.v7.widget;

import android.content.Context;

public class ShareActionProvider extends android.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }
}
