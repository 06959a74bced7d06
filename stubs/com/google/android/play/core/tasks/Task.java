// Stand-in for com.google.android.play.core.tasks.Task (Play Core, not served here): the outcome of
// a Play Core call. Listeners run on the given executor, by default TaskExecutors.MAIN_THREAD
// (later on the main looper). The one implementation is standin.playcore.PlayTask.
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

public abstract class Task<ResultT> {
    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);

    public abstract Task<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener);

    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);

    public abstract Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener);

    public abstract ResultT getResult();

    public abstract boolean isSuccessful();
}
