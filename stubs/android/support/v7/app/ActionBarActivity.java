// Replacement for the support library's ActionBarActivity (not served here): the framework's
// Activity, with its action bar handed out through getSupportActionBar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
