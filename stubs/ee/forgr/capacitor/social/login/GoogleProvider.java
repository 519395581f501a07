// Stand-in for the Google provider of the sign-in plugin (npm @capgo/capacitor-social-login), which
// cannot be built here: only the request-code range that MainActivity reads.
package ee.forgr.capacitor.social.login;

public class GoogleProvider {

    /** Activity results with a request code in [MIN, MAX) belong to Google sign-in. */
    public static final int REQUEST_AUTHORIZE_GOOGLE_MIN = 4000;
    public static final int REQUEST_AUTHORIZE_GOOGLE_MAX = 4100;
}
