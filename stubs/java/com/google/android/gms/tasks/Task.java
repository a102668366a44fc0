// Stand-in for Play services' Task: an already finished task holding a result or an exception.
package com.google.android.gms.tasks;

public class Task<TResult>
{
	private final TResult result;
	private final Exception exception;

	public Task(TResult result, Exception exception)
	{
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful()
	{
		return exception == null;
	}

	public TResult getResult()
	{
		return result;
	}

	public Exception getException()
	{
		return exception;
	}

	/** The task is finished already, so the listener is called at once. */
	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
	{
		listener.onComplete(this);
		return this;
	}
}
