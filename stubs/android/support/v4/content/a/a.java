/*
 * Stand-in for the support library's drawable helper under its shrunk name, which no registry
 * serves: a(Resources, int) returns the drawable with that id.
 */
package android.support.v4.content.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class a {
    public static Drawable a(Resources res, int id) {
        return res.getDrawable(id, null);
    }
}
