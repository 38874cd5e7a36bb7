/*
 * Shows a paged grid of pictures that the server returns for a query with print set to 1, filtered
 * by an optional month range, and lets the user select pictures to delete or move. initView starts
 * a GetCurrentPrintTask for page 1. Later pages come from the scroll listener callback, which
 * raises currentPage and starts a fresh task. A spinner change or a return from the viewer clears
 * both lists and reloads page 1. A long press enters delete mode, and the delete or move buttons
 * run HandlePicturesTask, which posts the checked picture ids and removes them locally on success.
 * The tasks share imageUrlList, imageEntityList, currentPage, beginTime, endTime and actType with
 * the activity.
 */
package com.belberix.baby.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belberix.baby.R;
import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.common.Interface;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.listener.AutoLoadListener;
import com.belberix.baby.ui.adapter.CanDeleteGridAdapter;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CurrentPrintActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	/**
	 * Dialog id that onClick passes to showDialog and that onCreateDialog matches to build the
	 * delete confirmation.
	 */
	private static final int DLG_DEL_CONFIRM = 0;
	private ImageView back_left;
	private GridView mGridView;
	/**
	 * Small image URLs in the same order as imageEntityList, so a grid position indexes the same
	 * picture in both lists.
	 */
	private List<String> imageUrlList = new ArrayList<String>();
	private GetCurrentPrintTask getCurrentPrintTask;
	private SharePreferenceUtil share;
	private String phoneNumber;
	/**
	 * One-based page number sent with each search. It is reset to 1 on a filter change and on a
	 * return from the viewer.
	 */
	private int currentPage = 1;
	private List<ImageEntity> imageEntityList = new ArrayList<ImageEntity>();
	private CanDeleteGridAdapter mAdapter;
	private Spinner sp_history_print;
	private TextView tv_delete, tv_removetophoto,tv_select_all,tv_history_print;
	private boolean isShowDelete = false;
	private LinearLayout ll_bottom;
	private HandlePicturesTask handlePicturesTask;
	/**
	 * Date range sent with each search. Empty strings send no range; setTime fills them from a
	 * year and month.
	 */
	private String beginTime = "",endTime = "";
	/**
	 * Set to "2" for move or "3" for delete just before excuteTask. HandlePicturesTask reads it
	 * both in the request and in its toast.
	 */
	private String actType;
	AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute() {
			// Advances the page before the task starts, because doInBackground reads currentPage
			// when it builds the request; for example, page 1 becomes page 2. The fetch only runs
			// when a task already exists, and initView always creates one.
			currentPage = currentPage+ 1;
			if (getCurrentPrintTask != null) {
				getCurrentPrintTask = null;
				getCurrentPrintTask = new GetCurrentPrintTask();
				getCurrentPrintTask.execute();
			}
		}
	};
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_currentprint);
		initView();
	}

	private void initView() {
		share = SharePreferenceUtil.getInstance();
		// getSpf must load the "settings" store before getString. An unset phone number is sent as
		// an empty telephone field.
		share.getSpf(this, "settings");
		phoneNumber = share.getString("phone_num", "");
		back_left = findViewById(R.id.back_left);
		back_left.setOnClickListener(this);
		mGridView = findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(this);
		sp_history_print = findViewById(R.id.sp_history_print);
		// The adapter and its initial selection are set before the listener is attached. The first
		// selection callback is then skipped by the flag in initSpHistoryPrint, because initView
		// already fetches page 1.
		setSpHistoryPrintAdapter();
		initSpHistoryPrint();
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				setDelMode(true);
				return true;
			}
		});

		tv_delete = findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);
		tv_removetophoto = findViewById(R.id.tv_removetophoto);
		tv_removetophoto.setOnClickListener(this);
		tv_history_print = findViewById(R.id.tv_history_print);
		tv_history_print.setOnClickListener(this);
		tv_select_all = findViewById(R.id.tv_select_all);
		tv_select_all.setOnClickListener(this);
		ll_bottom = findViewById(R.id.ll_bottom);
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		mGridView.setOnScrollListener(autoLoadListener);
		// Page 1 is fetched here. Every later fetch checks that getCurrentPrintTask is non-null,
		// so this assignment must stay.
		getCurrentPrintTask = new GetCurrentPrintTask();
		getCurrentPrintTask.execute();

	}

	private void setSpHistoryPrintAdapter() {
		String[] levels = getResources().getStringArray(R.array.time);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_text, levels);
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		sp_history_print.setAdapter(adapter);
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH)+1;
		// Fills the range with the current month; Calendar.MONTH is zero-based, hence the plus
		// one.
		setTime(mYear,mMonth);
		// Index 4 of R.array.time is preselected to match the range that setTime just filled.
		sp_history_print.setSelection(4);
	}

	public void setTime(int year, int month) {
			// Months are written without zero padding: month 3 gives "-3-01" to "-3-31", and month
			// 4 gives "-4-01" to "-4-30". A month outside 1 to 12 leaves the previous range
			// unchanged.
			switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				beginTime = String.valueOf(year) + "-" + String.valueOf(month) + "-"+ "01";
				endTime = String.valueOf(year) + "-" + String.valueOf(month) + "-"+ "31";
				break;
			case 2:
			case 4:
			case 6:
			case 9:
			case 11:
				beginTime = String.valueOf(year) + "-" + String.valueOf(month) + "-"+ "01";
				endTime = String.valueOf(year) + "-" + String.valueOf(month) + "-"+ "30";
				break;
			default:
				break;
		}
	}
	private void initSpHistoryPrint() {
		sp_history_print
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// The first callback, from the initial selection, only clears this flag, so
					// page 1 is not fetched twice at startup.
					boolean flag = true;
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						currentPage = 1;
						String time = (String) parent.getAdapter().getItem(position);
						// An entry holding 年 is read as a year before 年 and a month between 年 and
						// 月, which then go through setTime. Any other entry clears the range.
						// Non-numeric parts make Integer.valueOf throw.
						if (time.contains("年")) {
							String year = time.split("年")[0];
							String month = time.split("年")[1].split("月")[0];
							setTime(Integer.valueOf(year),Integer.valueOf(month));
						}else{
							beginTime = "";
							endTime = "";
						}
							if (!flag) {
								imageEntityList.clear();
								imageUrlList.clear();
									if (getCurrentPrintTask != null) {
										// the last month's page must not land in the cleared lists
										getCurrentPrintTask.cancel(true);
										getCurrentPrintTask = null;
										getCurrentPrintTask = new GetCurrentPrintTask();
										getCurrentPrintTask.execute();
									}
								} else {
									flag = false;
								}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * 根据delMode隐藏、显示 gridview里的删除小图标
	 * 
	 * @param delMode
	 */
	private void setDelMode(boolean delMode) {
		if (delMode) {
			ll_bottom.setVisibility(View.VISIBLE);
			mAdapter.setDelMode(true);
		} else {
			ll_bottom.setVisibility(View.GONE);
			mAdapter.setDelMode(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the bottom bar is shown, back only leaves delete mode and skips super, so the
		// activity stays open. Other keys return false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果删除图标已经显示, 则按返回键时隐藏删除图标
			if (ll_bottom.getVisibility() == View.VISIBLE) {
				setDelMode(false);
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
		// The viewer receives the tapped position, the phone number and the whole entity list, so
		// positions must match imageEntityList. The cast works because the field is an ArrayList.
		Intent intent = new Intent(CurrentPrintActivity.this,
				PrintPhotoviewActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("phone_num", phoneNumber);
		Bundle bundle = new Bundle();
		bundle.putSerializable("imageEntityList",(Serializable) imageEntityList);
		intent.putExtras(bundle);
		// onActivityResult reloads page 1 for any request code or result, so whatever the viewer
		// changed is shown after it closes.
		CurrentPrintActivity.this.startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_left:
			finish();
			break;
		case R.id.tv_delete:
			// With nothing checked, delete mode is left and a toast is shown instead of the
			// dialog.
			if (getAdapter().getCheckedCount() > 0) {
				showDialog(DLG_DEL_CONFIRM);
			} else {
				setDelMode(false);
				Toast.makeText(this, "未选中任何要删除的项!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_removetophoto:
			actType = "2";
				excuteTask();
				break;
			case R.id.tv_select_all:
				// The select-all state is read from the button text, so the two labels must stay
				// identical to the strings compared here.
				if("全选".equals(tv_select_all.getText().toString())){
					mAdapter.setAllSelected(true);
					tv_select_all.setText("取消全选");
				} else
				{
					mAdapter.setAllSelected(false);
					tv_select_all.setText("全选");
				}
					break;
			case R.id.tv_history_print:
				// Tapping the text view opens the spinner dropdown, and a pick there reloads
				// through the selection listener.
				sp_history_print.performClick();
				break;
			default:
				break;
			}
	}

	@Nullable
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id){
			case DLG_DEL_CONFIRM:
				// The dialog comes through the managed showDialog path. Confirming sets the delete
				// action type and runs the batch task; cancelling does nothing.
				return new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("是否删除所选项?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								actType = "3";
								excuteTask();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
		}
		return super.onCreateDialog(id, args);
	}

	/**
	 * 进行删除操作
	 * 
	 */
	@SuppressWarnings("unused")
	protected void deleteItems() {
		// Removes the checked items only locally: checked positions select entities, both lists
		// drop them, and a new adapter replaces the old one, which resets the checked state.
		List<ImageEntity> deleteImageEntityList = new ArrayList<ImageEntity>();
		String pictureId = "";
		List<Integer> items = getAdapter().getCheckedPositions();
		for (int i = 0; i < items.size(); i++) {
			if(i == items.size() -1){
				pictureId = pictureId + imageEntityList.get(items.get(i)).getPictureId();
			}else{
				pictureId = pictureId + imageEntityList.get(items.get(i)).getPictureId()+",";
			}
			deleteImageEntityList.add(imageEntityList.get(items.get(i)));

		}
		// removeAll drops every URL equal to a checked URL, so duplicate URLs elsewhere in the
		// grid are removed too.
		imageUrlList.removeAll(getAdapter().getCheckedItems());
		imageEntityList.removeAll(deleteImageEntityList);
		mAdapter = new CanDeleteGridAdapter(this,
				R.layout.can_delete_item_grid, imageUrlList);
		mGridView.setAdapter(mAdapter);
		setDelMode(false);
	}

	/**
	 * 获取到该gridview的adapter
	 */
	public CanDeleteGridAdapter getAdapter() {
		// Returns null until the first page has set an adapter on the grid.
		return (CanDeleteGridAdapter) mGridView.getAdapter();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		getAdapter().setAllSelected(isChecked);
	}

	/**
	 * 在服务器上批量删除或移动图片的异步线程
	 * 
	 */
	public class HandlePicturesTask extends AsyncTask<String, String, String> {
		/**
		 * code and message stay empty when the request or parsing fails, so onPostExecute removes
		 * nothing.
		 */
		String message = "",code = "";
		List<ImageEntity> deleteImageEntityList;
		String pictureId = "";
		@Override
		protected String doInBackground(String... params) {
			// Checked positions index imageEntityList directly, and the ids are joined with commas
			// and no trailing comma: positions 1 and 3 with ids p1 and p3 give "p1,p3". No ids
			// give an empty string.
			List<Integer> items = getAdapter().getCheckedPositions();
			deleteImageEntityList = new ArrayList<ImageEntity>();
			for (int i = 0; i < items.size(); i++) {
				if (i == items.size() - 1) {
					pictureId = pictureId + imageEntityList.get(items.get(i)).getPictureId();
				} else {
					pictureId = pictureId + imageEntityList.get(items.get(i)).getPictureId() +",";
				}
				deleteImageEntityList.add(imageEntityList.get(items.get(i)));
			}
			OkHttpClient okHttpClient = new OkHttpClient();
			JSONObject data = new JSONObject();
			try {
				// The body carries the phone number, the joined ids and the action type.
				data.put("telephone",phoneNumber)
						.put("pictureId",pictureId)
						.put("actType",actType);
				RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());
				Request request = new Request.Builder().addHeader("cookie",
						SysConfiguration.COOKIE).url(Interface.HANDLE_URL)
						.post(body)
						.build();
				Log.d("当前打印库批量操作地址", Interface.HANDLE_URL);
				Response response = okHttpClient.newCall(request).execute();
				// A response without code or message throws a JSONException, which is caught and
				// reported to analytics.
				JSONObject myJsonObject = new JSONObject(response.body().string());
				code = myJsonObject.get("code").toString();
				message = myJsonObject.get("message").toString();

			}catch (Exception e){
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
			// The message is empty on failure, so the toast shows only its prefix.
			return message;
		}

		@Override
		protected void onPostExecute(String s) {
			if("3".equals(actType)){
				Toast.makeText(CurrentPrintActivity.this, "删除"+ s, Toast.LENGTH_LONG).show();
			}
			else if("2".equals(actType)){
				Toast.makeText(CurrentPrintActivity.this, "移到电子影集"+s, Toast.LENGTH_LONG).show();
			}
			// Only the server code "0000" removes the handled pictures locally. The grid gets a
			// new adapter, which clears the selection, and delete mode ends.
			if ("0000".equals(code)) {
				imageUrlList.removeAll(getAdapter().getCheckedItems());
				imageEntityList.removeAll(deleteImageEntityList);
				mAdapter = new CanDeleteGridAdapter(CurrentPrintActivity.this, R.layout.can_delete_item_grid, imageUrlList);
				mGridView.setAdapter(mAdapter);
				setDelMode(false);
			}
			super.onPostExecute(s);
		}
	}
	/**
	 * 执行异步任务的方法
	 */
	public void excuteTask() {
		// Both branches create a new task, because an AsyncTask can be executed only once. An
		// earlier task is not cancelled here.
		if (handlePicturesTask != null) {
			handlePicturesTask = null;
			handlePicturesTask = new HandlePicturesTask();
			handlePicturesTask.execute();
		} else {
			handlePicturesTask = new HandlePicturesTask();
			handlePicturesTask.execute();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any return reloads page 1 with the current range. The old fetch is cancelled first so it
		// cannot append to the cleared lists.
		currentPage = 1;
		imageEntityList.clear();
		imageUrlList.clear();
			if (getCurrentPrintTask != null) {
				getCurrentPrintTask.cancel(true);
				getCurrentPrintTask = null;
				getCurrentPrintTask = new GetCurrentPrintTask();
				getCurrentPrintTask.execute();
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取当前打印库异步线程
	 */
	public class GetCurrentPrintTask extends AsyncTask<String, String, String> {
		/**
		 * Each task collects its page in its own buffers, and onPostExecute appends them on the
		 * main thread.
		 */
		List<String> list = new ArrayList<String>();
		List<ImageEntity> entityList = new ArrayList<ImageEntity>();
		@Override
		protected String doInBackground(String... params) {
			OkHttpClient okHttpClient = new OkHttpClient();
			JSONObject data = new JSONObject();
			try {
				// The search sends the page, a page size of 32, print set to "1" and the month
				// range. The other filters are sent empty.
				data.put("telephone",phoneNumber)
						.put("currentPage", String.valueOf(currentPage))
						.put("limit", "32")
						.put("locate", "")
						.put("express", "")
						.put("lesson", "")
						.put("print", "1")
						.put("beginTime", beginTime)
						.put("endTime", endTime);
				RequestBody body = RequestBody.create(SysConfiguration.JSON, data.toString());
				Request request = new Request.Builder().addHeader("cookie",
						SysConfiguration.COOKIE).url(Interface.SEARCH_URL)
						.post(body)
						.build();
				Response response = okHttpClient.newCall(request).execute();
				JSONObject myJsonObject = new JSONObject(response.body().string());
				// Any code other than "0000" returns the server message with empty buffers, and
				// onPostExecute does not show that message.
				if (myJsonObject.get("code").equals("0000")) {
					JSONArray jsonArray = myJsonObject.getJSONArray("info");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject oj = jsonArray.getJSONObject(i);
						// The page is built here and joins imageUrlList and imageEntityList on
						// the main thread in onPostExecute, in the same order, so a grid position
						// indexes the same picture in both. The delete and move code relies on
						// that alignment.
						list.add(oj.getString("smallImgUrl"));
						ImageEntity imageEntity = new ImageEntity();
						imageEntity.setChildName(oj.getString("childName"));
						imageEntity.setExpress(oj.getString("express"));
						imageEntity.setLesson(oj.getString("lesson"));
						imageEntity.setLocate(oj.getString("locate"));
						imageEntity.setMediumImgUrl(oj.getString("mediumImgUrl"));
						imageEntity.setSmallImgUrl(oj.getString("smallImgUrl"));
						imageEntity.setLargeImgUrl(oj.getString("largeImgUrl"));
						imageEntity.setPictureId(oj.getString("pictureId"));
						imageEntity.setPrint(oj.getString("changePrint"));
						imageEntity.setCreateTime(oj.getString("createTime"));
						entityList.add(imageEntity);
					}
				} else {
					return myJsonObject.get("message").toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			// Entities are appended before the page check, so imageEntityList grows on every page,
			// in step with imageUrlList.
			imageEntityList.addAll(entityList);
			if (imageUrlList != null) {
				if (currentPage > 1) {
					// An empty later page only shows a last-page toast. A non-empty one is
					// appended through the adapter already on the grid.
					if (list.size() == 0) {
						Toast.makeText(CurrentPrintActivity.this, "已经到最后一页了", Toast.LENGTH_LONG).show();
					} else {
						mAdapter = (CanDeleteGridAdapter) mGridView.getAdapter();
						mAdapter.addItems(list);
					}
				} else {
					// Page 1, after a filter change or a return from the viewer, replaces the
					// adapter and drops any checked state. The adapter built on page 1 wraps
					// imageUrlList itself; later pages reach it through addItems, which also
					// grows the checked states.
					imageUrlList.addAll(list);
					mAdapter = new CanDeleteGridAdapter(CurrentPrintActivity.this, R.layout.can_delete_item_grid, imageUrlList);
					mGridView.setAdapter(mAdapter);
				}
			}
			super.onPostExecute(s);
		}
	}
}
