/*
 * Removes the connections whose ids are passed to execute on a background thread, then on the UI
 * thread closes the tasks fragment's progress dialog, if any, and finishes its activity.
 */
package com.fennevio.dvdprofiler.Interface.Connection;

import android.os.AsyncTask;

import com.fennevio.dvdprofiler.util.AppContext;

public class ConnectionLoadTask extends AsyncTask {
	public ConnectionLoadTask(FragmentConnectionTasks tasks){
		this.tasks = tasks;
	}
	
	final FragmentConnectionTasks tasks;

	protected String processIds(Integer ... idList) {
		StringBuilder errorLog = new StringBuilder(100000);
		
		for (Integer id : idList)
			AppContext.getInstance2().collectionStore.removeConnection(id.intValue());
		
		return errorLog.toString();
	}

	protected void finishTask(String errors) {
		if (tasks.progressDialog != null)
			tasks.progressDialog.dismiss();
		tasks.getActivity().finish();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Callers must pass an Integer[]; an Object[] here fails the cast.
		return processIds((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishTask((String) result);
	}
}
