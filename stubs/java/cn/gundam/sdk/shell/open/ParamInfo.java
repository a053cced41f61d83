// Stand-in for the UC game SDK (not served by any registry): game parameters passed to initSdk.
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    private int gameId;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setOrientation(UCOrientation orientation) {
    }
}
