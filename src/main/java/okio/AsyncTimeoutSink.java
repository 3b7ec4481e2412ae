package okio;

import java.io.IOException;

/**
 * Runs each call inside the AsyncTimeout's enter/exit, so the timeout covers the whole time the
 * wrapped sink is blocked.
 */
class b implements Sink {
    final AsyncTimeout b;
    final Sink a;

    b(AsyncTimeout asyncTimeout, Sink sink) {
        this.b = asyncTimeout;
        this.a = sink;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        this.b.enter();
        try {
            try {
                this.a.write(source, byteCount);
            } catch (IOException e) {
                // exit(e) returns the exception to throw, which differs from e when the timeout
                // fired.
                throw this.b.exit(e);
            }
        } catch (Throwable th) {
            this.b.exit(false);
            throw th;
        }
        // Reached only after a normal return; exit(true) may still throw if the timeout fired
        // meanwhile.
        this.b.exit(true);
    }

    @Override
    public void flush() throws IOException {
        this.b.enter();
        try {
            try {
                this.a.flush();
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
    public void close() throws IOException {
        this.b.enter();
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
        return "AsyncTimeout.sink(" + this.a + ")";
    }
}
