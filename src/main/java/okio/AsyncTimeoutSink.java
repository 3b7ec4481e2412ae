/*
 * Wraps a Sink so that each write, flush and close is timed by one AsyncTimeout. Each call is
 * bracketed by enter() and exit(), and how the call ends decides which exit variant runs.
 * timeout() returns that same AsyncTimeout, so callers set the deadline on the object that times
 * these calls.
 */
package okio;

import java.io.IOException;

/**
 * Runs each call inside the AsyncTimeout's enter/exit, so the timeout covers the whole time the
 * wrapped sink is blocked.
 */
class AsyncTimeoutSink implements Sink {
    final AsyncTimeout asyncTimeout;
    final Sink sink;

    AsyncTimeoutSink(AsyncTimeout asyncTimeout, Sink sink) {
        this.asyncTimeout = asyncTimeout;
        this.sink = sink;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // enter() must come before delegating, so the timed section covers the whole blocking
        // call.
        this.asyncTimeout.enter();
        try {
            try {
                this.sink.write(source, byteCount);
            } catch (IOException e) {
                // exit(e) returns the exception to throw, which differs from e when the timeout
                // fired.
                throw this.asyncTimeout.exit(e);
            }
        } catch (Throwable th) {
            // A failure other than IOException (a RuntimeException or an Error) still ends the
            // timed section, and exit(false) lets the original throwable through instead of a
            // timeout exception.
            this.asyncTimeout.exit(false);
            throw th;
        }
        // Reached only after a normal return; exit(true) may still throw if the timeout fired
        // meanwhile.
        this.asyncTimeout.exit(true);
    }

    @Override
    public void flush() throws IOException {
        // flush is timed the same way as write.
        this.asyncTimeout.enter();
        try {
            try {
                this.sink.flush();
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
    public void close() throws IOException {
        // close is bracketed too, since closing a sink can write buffered bytes and block.
        this.asyncTimeout.enter();
        try {
            try {
                this.sink.close();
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
        // Returns the shared AsyncTimeout itself, so deadlines set through it apply to these
        // calls.
        return this.asyncTimeout;
    }

    @Override
    public String toString() {
        return "AsyncTimeout.sink(" + this.sink + ")";
    }
}
