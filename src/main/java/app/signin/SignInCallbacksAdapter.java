package app.signin;

/**
 * A subclass of SignInCallbacksStub that does nothing by default, for convenience.
 */
public class SignInCallbacksAdapter extends SignInCallbacksStub {

}
