// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the base of the ad request properties.
package cn.sirius.nga.properties;

public abstract class NGAProperties {
    private final String posId;
    private NGAdListener listener;

    protected NGAProperties(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    public NGAdListener getListener() {
        return listener;
    }

    protected void setAdListener(NGAdListener listener) {
        this.listener = listener;
    }
}
