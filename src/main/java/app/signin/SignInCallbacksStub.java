/*
 * Dispatches incoming binder transactions by code through the final method zaa. Codes 3, 4, 6, 7
 * and 9 pass the parcel to zac.zaa with their creators and drop the results. Code 8 passes the
 * result built with zak.CREATOR to onSignInComplete, which SignInCallbacksAdapter leaves empty.
 * Any handled code writes a no-exception reply and returns true.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

/**
 * Base stub implementation for reporting results from asynchronous activities in SignIn.
 */
public abstract class SignInCallbacksStub extends zab implements SignInCallbacks {

    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean zaa(int code, Parcel parcel, Parcel reply, int flags) {
        switch (code) {
            case 3:
                zac.zaa(parcel, ConnectionResult.CREATOR);
                zac.zaa(parcel, zaa.CREATOR);
                break;
            case 4:
                zac.zaa(parcel, Status.CREATOR);
                break;
            case 6:
                zac.zaa(parcel, Status.CREATOR);
                break;
            case 7:
                zac.zaa(parcel, Status.CREATOR);
                zac.zaa(parcel, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                // This is the only code that reaches an overridable method, since zaa itself is
                // final.
                onSignInComplete((zak) zac.zaa(parcel, zak.CREATOR));
                break;
            case 9:
                zac.zaa(parcel, zag.CREATOR);
                break;
            default:
                // Unknown codes return false without writing anything to the reply.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
