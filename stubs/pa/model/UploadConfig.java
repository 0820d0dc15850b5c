// Stand-in for the UFile upload SDK's upload settings (see UploadInfo.java).
package pa.model;

/** How a file is sent: the size of the blocks its bytes are written in. */
public class UploadConfig {
    private final long blockSize;

    public UploadConfig(long blockSize) {
        this.blockSize = blockSize;
    }

    public static UploadConfig defaultConfig() {
        return new UploadConfig(4L << 20);
    }

    public long getBlockSize() {
        return blockSize;
    }
}
