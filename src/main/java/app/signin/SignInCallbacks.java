package app.signin;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

/**
 * Required for reporting results from asynchronous activities in SignIn.
 * Interface for SignInCallbacks.
 */
public interface SignInCallbacks extends IInterface {

    /**
     * Invoked by SignInCallbacksStub for transaction code 8 with the unmarshalled zak.
     */
    void onSignInComplete(zak response);

}
