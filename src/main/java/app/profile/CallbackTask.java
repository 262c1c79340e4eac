/*
 * Carries one result code and payload so they can be delivered later as a Runnable. When run, kind
 * decides whether owner is a ResultDispatcher, whose listener receives the result, or a
 * CallbackHolder.
 */
package app.profile;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final int code;
    public final Object payload;

    public CallbackTask(Object owner, int code, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object owner = this.owner;
        // Any kind other than 0 casts owner to CallbackHolder. A mismatched owner therefore fails
        // with a ClassCastException only when the task runs.
        switch (kind) {
            case 0:
                Object payload = this.payload;
                ResultDispatcher dispatcher;
                dispatcher = (ResultDispatcher) owner;
                dispatcher.listener.onResult(this.code, payload);
                return;
            default:
                ((CallbackHolder) owner).onResult(this.code, this.payload);
                return;
        }
    }
}
