package okio;

import java.io.IOException;

/**
 * Source counterpart of b: each read runs between enter() and exit().
 */
class c implements Source {
    final AsyncTimeout b;
    final Source a;

    c(AsyncTimeout asyncTimeout, Source source) {
        this.b = asyncTimeout;
        this.a = source;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        this.b.enter();
        long result;
        try {
            try {
                result = this.a.read(sink, byteCount);
            } catch (IOException e) {
                throw this.b.exit(e);
            }
        } catch (Throwable th) {
            this.b.exit(false);
            throw th;
        }
        // Even a completed read fails here if the timeout fired before it returned.
        this.b.exit(true);
        return result;
    }

    @Override
    public void close() throws IOException {
        try {
            try {
                this.a.close();
            } catch (IOException e) {
                throw this.b.exit(e);
            }
        } catch (Throwable th) {
            this.b.exit(false);
            throw th;
        }
        this.b.exit(true);
    }

    @Override
    public Timeout timeout() {
        return this.b;
    }

    @Override
    public String toString() {
        return "AsyncTimeout.source(" + this.a + ")";
    }
}
