/*
 * Stand-in for the login screen. Sign-in is a service this build does not rebuild: this activity
 * only opens, titled "Sign in", so that the cover's sign-in link has somewhere to go.
 */
package flipboard.activities;

import android.app.Activity;

public class LoginActivity extends Activity {
}
