/*
 * Wraps a Source so that each read is timed by one AsyncTimeout, which timeout() returns for
 * callers to set the deadline on.
 */
package okio;

import java.io.IOException;

/**
 * Source counterpart of AsyncTimeoutSink: each read runs between enter() and exit().
 */
class AsyncTimeoutSource implements Source {
    final AsyncTimeout asyncTimeout;
    final Source source;

    AsyncTimeoutSource(AsyncTimeout asyncTimeout, Source source) {
        this.asyncTimeout = asyncTimeout;
        this.source = source;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        this.asyncTimeout.enter();
        // Declared outside the try so that it can be returned only after exit(true) has run.
        long result;
        try {
            try {
                // A -1 end-of-stream result passes through unchanged once exit(true) returns.
                result = this.source.read(sink, byteCount);
            } catch (IOException e) {
                throw this.asyncTimeout.exit(e);
            }
        } catch (Throwable th) {
            // A failure other than IOException ends the timed section with exit(false), so the
            // original throwable propagates.
            this.asyncTimeout.exit(false);
            throw th;
        }
        // Even a completed read fails here if the timeout fired before it returned.
        this.asyncTimeout.exit(true);
        return result;
    }

    @Override
    public void close() throws IOException {
        try {
            try {
                this.source.close();
            } catch (IOException e) {
                throw this.asyncTimeout.exit(e);
            }
        } catch (Throwable th) {
            this.asyncTimeout.exit(false);
            throw th;
        }
        this.asyncTimeout.exit(true);
    }

    @Override
    public Timeout timeout() {
        // Deadlines set on the returned object govern these reads.
        return this.asyncTimeout;
    }

    @Override
    public String toString() {
        return "AsyncTimeout.source(" + this.source + ")";
    }
}
