// Part of the stand-ins (not a real library): the Play Core Task that the Play Core stand-ins
// return, completed once with a result or an exception. Each listener runs on its executor (by
// default TaskExecutors.MAIN_THREAD, so later on the main looper), also when added after completion.
package standin.playcore;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class PlayTask<ResultT> extends Task<ResultT> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private ResultT result;
    private Exception exception;

    public static <T> PlayTask<T> forResult(T result) {
        PlayTask<T> task = new PlayTask<>();
        task.setResult(result);
        return task;
    }

    public static <T> PlayTask<T> forException(Exception exception) {
        PlayTask<T> task = new PlayTask<>();
        task.setException(exception);
        return task;
    }

    public void setResult(ResultT value) {
        finish(value, null);
    }

    public void setException(Exception error) {
        finish(null, error);
    }

    private void finish(ResultT value, Exception error) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable listener : run) {
            listener.run();
        }
    }

    /** Hands the listener to its executor now if the task is done, else on completion. */
    private PlayTask<ResultT> whenDone(Executor executor, Runnable listener) {
        Runnable dispatch = () -> executor.execute(listener);
        synchronized (this) {
            if (!complete) {
                waiting.add(dispatch);
                return this;
            }
        }
        dispatch.run();
        return this;
    }

    @Override
    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        return whenDone(TaskExecutors.MAIN_THREAD, () -> listener.onComplete(this));
    }

    @Override
    public Task<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenDone(executor, () -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    @Override
    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @Override
    public Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        return whenDone(executor, () -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
    }

    @Override
    public synchronized ResultT getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }
}
