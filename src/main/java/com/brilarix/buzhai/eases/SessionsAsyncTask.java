/*
 * An AsyncTask whose background step only calls SaveheadUtils.getUserInfo with the values captured
 * at construction; the pre and post steps do nothing. Easeutils.updateDB creates and executes a
 * new task for each call.
 */
package com.brilarix.buzhai.eases;

import android.content.Context;
import android.os.AsyncTask;

class SessionsAsyncTask extends AsyncTask<Void, Integer, Void> {
	private String username;
	private Context context;
	private boolean ishas;
	private String avatar;
	private String nickname;
	
	
	public SessionsAsyncTask(String username,Context context,boolean ishas,String avatar,String nickname) {
		this.username = username;
		this.context = context;
		this.ishas = ishas;
		this.nickname=nickname;
		this.username=username;
	}

	protected void onPostExecute(Void result) {
		
	}

	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(Void... params) {
			SaveheadUtils.getUserInfo(username,context,ishas,avatar,nickname);
		return null;
	}
}
