// Stand-in for the game platform's anti-addiction (player verification) SDK, a sign-in service that
// cannot be had here: no verification server is reached, and every answer comes on the main thread.
package antiaddiction;

public interface VerifyCallback {
    void onSuccess(VerifyResult verifyResult);

    void onError(int errorCode, String errorMessage);
}
