// Stand-in for RongCloud IMLib (2.x/4.x API): the base of every message type. A type is stored
// as the bytes of encode() and read back through its (byte[]) constructor, as the SDK does.
package io.rong.imlib.model;

public abstract class MessageContent {
    private transient boolean destruct;
    private transient long destructTime;

    public abstract byte[] encode();

    /** Burn after reading: a received message of this kind is deleted once it has been read. */
    public boolean isDestruct() {
        return destruct;
    }

    public void setDestruct(boolean destruct) {
        this.destruct = destruct;
    }

    /** Seconds a burn-after-reading message stays after it is read. */
    public long getDestructTime() {
        return destructTime;
    }

    public void setDestructTime(long destructTime) {
        this.destructTime = destructTime;
    }
}
