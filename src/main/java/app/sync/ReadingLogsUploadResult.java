/*
 * Value type for the outcome of a reading-log upload: whether it succeeded, and how many entries
 * were sent and accepted.
 */
package app.sync;

public final class ReadingLogsUploadResult {

    public final boolean success;

    public final int sentCount;

    public final int acceptedCount;

    /**
     * The constructor takes sentCount, acceptedCount, success, which differs from the field and
     * toString order. Swapping the two ints still compiles, with no error to catch it.
     */
    public ReadingLogsUploadResult(int sentCount, int acceptedCount, boolean success) {
        this.success = success;
        this.sentCount = sentCount;
        this.acceptedCount = acceptedCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReadingLogsUploadResult)) {
            return false;
        }
        ReadingLogsUploadResult readingLogsUploadResult = (ReadingLogsUploadResult) obj;
        if (this.success != readingLogsUploadResult.success) {
            return false;
        }
        if (this.sentCount != readingLogsUploadResult.sentCount) {
            return false;
        }
        if (this.acceptedCount != readingLogsUploadResult.acceptedCount) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (hash(success) * 31 + sentCount) * 31 + acceptedCount. Boolean.hashCode
        // gives 1231 for true, so (true, 10 sent, 8 accepted) hashes to (1231*31+10)*31+8 =
        // 1183309.
        return Integer.hashCode(this.acceptedCount) + (Boolean.hashCode(this.success) * 31 + Integer.hashCode(this.sentCount)) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ReadingLogsUploadResult(success=");
        sb.append(this.success);
        sb.append(", sentCount=");
        sb.append(this.sentCount);
        sb.append(", acceptedCount=");
        return sb.append(this.acceptedCount).append(')').toString();
    }
}
