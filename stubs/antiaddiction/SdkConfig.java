// Stand-in for the game platform's anti-addiction (player verification) SDK, a sign-in service that
// cannot be had here: no verification server is reached, and every answer comes on the main thread.
package antiaddiction;

public class SdkConfig {
    final String gameId;
    final int type;

    private SdkConfig(Builder builder) {
        gameId = builder.gameId;
        type = builder.type;
    }

    public static class Builder {
        private String gameId;
        private int type;

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
