// Stand-in for the sign-in plugin (npm @capgo/capacitor-social-login), which cannot be built here:
// the contract that the main activity implements once it forwards Google sign-in results.
package ee.forgr.capacitor.social.login;

public interface ModifiedMainActivityForSocialLoginPlugin {
    void IHaveModifiedTheMainActivityForTheUseWithSocialLoginPlugin();
}
