/*
 * Stand-in for Material's bottom-sheet dialog, whose shortened name is b.b.a.a.p.c_2: a plain
 * dialog that sits at the bottom of the screen.
 */
package b.b.a.a.p;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

public class c_2 extends Dialog {

	public c_2(Context context) {
		super(context);
		getWindow().setGravity(Gravity.BOTTOM);
	}
}
