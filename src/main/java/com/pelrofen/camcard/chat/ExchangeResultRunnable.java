/*
 * Posted to the UI thread by ExchangeTaskRunnable to hand the background result to the task's
 * onPostExecute.
 */
package com.pelrofen.camcard.chat;

class ExchangeResultRunnable implements Runnable {
	final ExchangeTaskRunnable task;
	final Integer result;
	
	ExchangeResultRunnable(ExchangeTaskRunnable task, Integer result) {
		this.task = task;
		this.result = result;
	}

	public void run() {
		this.task.task.onPostExecute(result);
	}
}
