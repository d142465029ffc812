/*
 * Checks the sign-in callbacks binder and the response creator using parcels built by hand with
 * SafeParcelWriter. The first test sends transactions with codes 8, 4 and 5 straight to transact
 * and checks which ones reach onSignInComplete. It also checks what each one writes to the reply.
 * The second test reads a parcel that has an extra, unknown field and checks that the creator
 * skips it while keeping the list and the string.
 */
package app.signin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Every request parcel here starts with this token as its interface token.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.signin.internal.ISignInCallbacks";

    @Test
    public void transactionsReachTheCallbacks() throws Exception {
        final List<zak> completed = new ArrayList<>();
        SignInCallbacksStub callbacks = new SignInCallbacksAdapter() {
            @Override
            public void onSignInComplete(zak response) {
                completed.add(response);
            }
        };

        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // The 1 before the object follows the AIDL convention of marking a non-null Parcelable
        // argument.
        data.writeInt(1);
        // beginObjectHeader and finishObjectHeader wrap the fields and fill in the object's total
        // length.
        int start = SafeParcelWriter.beginObjectHeader(data);
        SafeParcelWriter.writeInt(data, 1, 1);
        SafeParcelWriter.writeParcelable(data, 2, new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), 0, false);
        SafeParcelWriter.finishObjectHeader(data, start);
        Parcel reply = Parcel.obtain();
        // Code 8 is handled. It builds a zak from the parcel and passes it to onSignInComplete,
        // and the test then sees the SIGN_IN_REQUIRED result through zaa().
        assertTrue(callbacks.transact(8, data, reply, 0));
        assertEquals(1, completed.size());
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, completed.get(0).zaa().getErrorCode());
        assertTrue(reply.dataSize() > 0);
        reply.setDataPosition(0);
        // The position is reset so the reply is read from its start. readException returns
        // quietly, which shows that the reply records no exception.
        reply.readException();

        Parcel status = Parcel.obtain();
        status.writeInterfaceToken(DESCRIPTOR);
        status.writeInt(0);
        // Code 4 with an int of 0 also counts as handled.
        assertTrue(callbacks.transact(4, status, Parcel.obtain(), 0));

        Parcel unknown = Parcel.obtain();
        unknown.writeInterfaceToken(DESCRIPTOR);
        Parcel unknownReply = Parcel.obtain();
        // An unknown code returns false, writes nothing to the reply and does not call the
        // callback.
        assertFalse(callbacks.transact(5, unknown, unknownReply, 0));
        assertEquals(0, unknownReply.dataSize());
        assertEquals(1, completed.size());

        // The adapter's own onSignInComplete accepts null without throwing.
        new SignInCallbacksAdapter().onSignInComplete(null);
    }

    @Test
    public void creatorReadsTheListAndStringAndSkipsUnknownFields() {
        List<String> scopes = Arrays.asList("email", "profile");
        Parcel expected = Parcel.obtain();
        new zag(scopes, "token").writeToParcel(expected, 0);

        Parcel withUnknown = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(withUnknown);
        // Field 7 is not one the creator reads. It comes first, so the creator has to step over it
        // before reaching fields 1 and 2.
        SafeParcelWriter.writeInt(withUnknown, 7, 42);
        SafeParcelWriter.writeStringList(withUnknown, 1, scopes, false);
        SafeParcelWriter.writeString(withUnknown, 2, "token", false);
        SafeParcelWriter.finishObjectHeader(withUnknown, start);
        // Rewinds the parcel so the creator reads from the object header.
        withUnknown.setDataPosition(0);
        zag read = (zag) new SignInResponseCreator().createFromParcel(withUnknown);

        Parcel actual = Parcel.obtain();
        read.writeToParcel(actual, 0);
        // Rewriting the read object must give the same bytes as a zag built directly. This shows
        // that the scopes and the token survived and that field 7 left no trace.
        assertArrayEquals(expected.marshall(), actual.marshall());
    }
}
