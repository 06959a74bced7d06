// Stand-in for com.google.android.play.core.tasks.RuntimeExecutionException (Play Core, not served
// here): thrown by getResult() of a failed task, with the failure as its cause.
package com.google.android.play.core.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
