// Stand-in for the game platform's anti-addiction (player verification) SDK, a sign-in service that
// cannot be had here: no verification server is reached, and every answer comes on the main thread.
package antiaddiction;

public class VerifyResult {
    final String gameId;
    final int type;

    VerifyResult(String gameId, int type) {
        this.gameId = gameId;
        this.type = type;
    }
}
