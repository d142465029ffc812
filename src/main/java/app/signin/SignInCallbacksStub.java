package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

/**
 * Base stub implementation for reporting results from asynchronous activities in SignIn.
 */
public abstract class SignInCallbacksStub extends h2.b_2 implements SignInCallbacks {

    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean Y2(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Codes 3, 4, 6, 7 and 9 unmarshal their arguments from parcel and then discard them. Only
        // code 8 reaches onSignInComplete.
        switch (i) {
            case 3:
                ConnectionResult connectionResult = h2.c_2.a(parcel, ConnectionResult.CREATOR);
                zaa accountResult = h2.c_2.a(parcel, zaa.CREATOR);
                break;
            case 4:
                Status status = h2.c_2.a(parcel, Status.CREATOR);
                break;
            case 6:
                Status status2 = h2.c_2.a(parcel, Status.CREATOR);
                break;
            case 7:
                Status status3 = h2.c_2.a(parcel, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = h2.c_2.a(parcel, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                onSignInComplete(h2.c_2.a(parcel, zak.CREATOR));
                break;
            case 9:
                zag signInResponse = h2.c_2.a(parcel, zag.CREATOR);
                break;
            default:
                // An unrecognised code returns false without writing anything to the reply parcel.
                return false;
        }
        // The reply is written only for the codes handled above, after the case has finished
        // reading its arguments.
        parcel2.writeNoException();
        return true;
    }
}
