/*
 * Stand-in for AppCompat's activity base class, whose shortened name is a.b.k.h. The app's
 * activities use only what android.app.Activity already has, so this adds nothing to it.
 */
package a.b.k;

import android.app.Activity;

public class h extends Activity {
}
