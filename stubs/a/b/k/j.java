/*
 * Stand-in for AppCompat's delegate, whose shortened name is a.b.k.j. l(boolean) is its switch
 * for loading vector drawables from resources; the framework loads the app's drawables itself,
 * so there is nothing to switch.
 */
package a.b.k;

public class j {

	public static void l(boolean enabled) {
	}
}
