package app.signin;

import com.google.android.gms.signin.internal.zak;

/**
 * A subclass of SignInCallbacksStub that does nothing by default, for convenience.
 */
public class SignInCallbacksAdapter extends SignInCallbacksStub {

    @Override
    public void onSignInComplete(zak response) {
    }
}
