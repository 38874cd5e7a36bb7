/*
 * Checks for a newer app build and offers to update. getUpdateMsg runs GetUpdateInfoTask, which
 * fetches a map from the update URL in the background. On the main thread, the map's versioncode
 * is compared with the installed versionCode, and if it is higher a dialog appears whose update
 * button opens UpdateActivity.
 */
package com.belberix.baby.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.belberix.baby.R;
import com.belberix.baby.common.CustomDialog;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.ui.UpdateActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 检查服务器上的新版本，有新版本时提示用户并打开更新界面。
 */
public class UpdateAppManager {

	private Context context;

	public UpdateAppManager(Context context) {
		this.context = context;
	}

	public void getUpdateMsg() {
		new GetUpdateInfoTask().execute();
	}

	/**
	 * Returns 0 when the package lookup fails, so any positive server versioncode then shows the
	 * dialog.
	 */
	private int getCurrentVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(context.getApplicationContext(), e);
			return 0;
		}
	}

	private void showNoticeDialog(Map<String, String> info) {
		new CustomDialog.Builder(context)
				.setTitle("发现新版本 " + info.get("versionname"))
				.setIcon(R.mipmap.notice)
				.setMessage(info.get("remark"))
				.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(new Intent(context, UpdateActivity.class));
					}
				})
				.create().show();
	}

	class GetUpdateInfoTask extends AsyncTask<Void, Void, Map<String, String>> {
		@Override
		protected Map<String, String> doInBackground(Void... params) {
			return AppUtils.getUpdateInfo(SysConfiguration.getUpdateUrl());
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			// Skips a missing result, a missing version, or an Activity that is finishing, where
			// showing a dialog would fail.
			if (result == null || result.get("versioncode") == null
					|| (context instanceof Activity && ((Activity) context).isFinishing())) {
				return;
			}
			try {
				// trim lets a value like " 12 " parse; a non-numeric value is reported and no
				// dialog appears. Example: with version 11 installed, a server value of "12" shows
				// the dialog and "11" does not.
				if (getCurrentVersion() < Integer.parseInt(result.get("versioncode").trim())) {
					showNoticeDialog(result);
				}
			} catch (NumberFormatException e) {
				MobclickAgent.reportError(context.getApplicationContext(), e);
			}
		}
	}
}
