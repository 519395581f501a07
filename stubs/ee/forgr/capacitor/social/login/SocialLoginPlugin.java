// Stand-in for the sign-in plugin (npm @capgo/capacitor-social-login), which cannot be built here:
// its Google provider needs androidx.credentials and Google Play services. Nobody is ever signed in.
package ee.forgr.capacitor.social.login;

import android.content.Intent;
import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "SocialLogin")
public class SocialLoginPlugin extends Plugin {

    private Integer lastRequestCode;

    /** Takes a Google sign-in activity result; without Google sign-in it can only be logged. */
    public void handleGoogleLoginIntent(int requestCode, Intent data) {
        // The real plugin hands this result to its Google provider; this stub only records the
        // code and logs it.
        lastRequestCode = requestCode;
        Logger.warn("SocialLogin", "Google sign-in is not available: result " + requestCode + " cannot be used");
    }

    /** The request code of the last result handed in, or null before any. */
    public Integer getLastRequestCode() {
        return lastRequestCode;
    }
}
