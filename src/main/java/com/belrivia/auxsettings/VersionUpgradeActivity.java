/*
 * Lists up to three app builds described by a remote version file, marks each as the installed, an
 * older or a newer build by comparing version codes, and lets the user download and install one.
 * checkNewVersion runs on a worker thread: it asks a JSON endpoint for the version file's path,
 * reads that file as semicolon-joined lines, builds VersionBean rows and posts message 2 to
 * mHandler, which hands the list to MyAdapter on the UI thread. A row button opens ShowDialog,
 * whose confirmation starts DownloadTask; on success install checks the saved APK's package name
 * and signatures against this app before opening the system installer. The versionBeans reference
 * and the isSuccess flag are shared between worker threads and the UI thread.
 */
package com.belrivia.auxsettings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belrivia.yar_ten.BaseActivity;
import com.belrivia.yar_ten.R;
import com.wh.util.LogUtils;
import com.wh.version.CommonProgressDialog;
import com.wh.version.PrivacyAgreement;
import com.wh.version.VersionBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VersionUpgradeActivity extends BaseActivity implements OnClickListener{

	private static final String TAG = "VersionUpgradeAcivity";
	/**
	 * File name, taken relative to the external storage root, used both to write the download and
	 * to find it again in install.
	 */
	private static final String DOWNLOAD_NAME = "yar_y9.apk";
	private Context mContext;
	private RelativeLayout rl_back_a_version_upgrade;
	private ListView listView;
	private MyAdapter myAdapter;
	/**
	 * Built anew for each download in ShowDialog and then shown, updated and dismissed by that
	 * download's DownloadTask callbacks.
	 */
	private CommonProgressDialog pBar;
	/**
	 * Slot the parsing loop fills with each new bean before adding it to the list.
	 */
	private VersionBean versionBean;
	/**
	 * Rows shown by the list; checkNewVersion replaces this reference on its worker thread, and
	 * the adapter sees the new list only once the handler calls setData.
	 */
	private List<VersionBean> versionBeans = new ArrayList<VersionBean>();

	/**
	 * Installed versionCode, read once in onCreate; the leading number of each server line is
	 * compared with it.
	 */
	private int currentVersion;
	/**
	 * Query parameter name and value appended to URL_VERSION before the request.
	 */
	private String MEDIA_KEY = "mName";
	private String MEDIA_VALUE = "Yar_Y9_Version";
	/**
	 * Set by mHandler when any message arrives; the watchdog thread reads it five seconds after
	 * the check starts.
	 */
	private boolean isSuccess = false;
	/**
	 * Prefix joined to the server's mPath value to form the version file address; plain
	 * concatenation, so no separator is inserted between them.
	 */
	private String first_half_url = "http://updates.example";
	private final String URL_VERSION = "http://updates.example/api/interface_noScreen/mediaList.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_upgrade);
		mContext = this;
		rl_back_a_version_upgrade = (RelativeLayout) findViewById(R.id.rl_back_a_version_upgrade);
		rl_back_a_version_upgrade.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_a_version_upgrade);
		// The adapter starts with the list object the field holds now; rows fetched later reach it
		// through setData.
		myAdapter = new MyAdapter(mContext, R.layout.item_listview_version_upgrade, versionBeans);
		listView.setAdapter(myAdapter);
		// currentVersion must be set before checkNewVersion starts, because the worker thread
		// compares each server code against it.
		currentVersion = getVersionCode();
		checkNewVersion();
	}

	@Override
	public void onClick(View v) {
		// Only the back area is handled; it closes the activity.
		switch (v.getId()) {
		case R.id.rl_back_a_version_upgrade:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED; a read-only mount or any
	 * other state gives false.
	 */
	public static boolean hasSdCard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Falls back to 0 when the package lookup fails, so any server entry with a positive code is
	 * then marked newer.
	 */
	private int getVersionCode(){
		int versionCode = 0;
		// 获取PackageManager的实例
		PackageManager packageManager = mContext.getPackageManager();
		try {
			// getPackageName()是你当前类的包名
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			LogUtils.e(TAG, e.getMessage());
		}
		return versionCode;
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	private String getVersionName(){
		String versionName = "";
		// 获取PackageManager的实例
		PackageManager packageManager = mContext.getPackageManager();
		try {
			// getPackageName()是你当前类的包名
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			LogUtils.e(TAG, e.getMessage());
		}
		return versionName;
	}
	
	public void checkNewVersion(){
		versionBeans.clear();
		// The adapter keeps the cleared list until the handler passes this new one through
		// setData.
		versionBeans = new ArrayList<VersionBean>();
		new Thread() {
			@Override
			public void run() {
				try {
					// The five-second watchdog starts before the network call, so it runs even
					// while client.execute is blocking.
					checkTimeOut();
					Uri uri = Uri.parse(URL_VERSION);
					Uri.Builder builder = uri.buildUpon();
					builder.appendQueryParameter(MEDIA_KEY, MEDIA_VALUE);
					uri = builder.build();
					String getUrl = uri.toString();
					Log.d(TAG, "uri = " + getUrl);
					HttpGet httpGet = new HttpGet(getUrl);
					HttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(httpGet);
					// For any status other than 200 the list stays empty, yet message 2 below is
					// still sent, so the UI receives an empty list.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						Log.d(TAG, "strResult:" + strResult);
						JSONArray jsonArray = new JSONArray(strResult);
						// Only the first array element is used; it is read as a string and parsed
						// again as a JSON object that holds mPath.
						String dataJson = jsonArray.getString(0);
						JSONObject jsonObject = new JSONObject(dataJson);
						String url = jsonObject.getString("mPath");
						String document_url = first_half_url + url;
						// 下载服务器版本文件并解析
						String content = getServerDocumentContent(document_url);
						// getServerDocumentContent ends every line with ';', so each line becomes
						// one entry, and String.split drops the trailing empty piece: "a;b;" gives
						// two entries.
						String versionInfo[] = content.split(";");
						int size = versionInfo.length;

						// Only the first three lines are turned into rows.
						if (versionInfo.length > 3) {
							size = 3;
						}

						for (int i = 0; i < size; i++) {
							// Each line is read as code@name@size@url@notes, notes split by '#'; a
							// line with fewer than five fields throws, and the catch below then
							// skips the handler message.
							String strs[] = versionInfo[i].split("@");
							// The body does not depend on j, so each pass builds the same bean
							// from strs; the bean is added once per line after this loop.
							for (int j = 0; j < strs.length; j++) {
								int now = 0;
								// now is 0 when the line's code equals the installed one, 1 when
								// higher and -1 when lower; installed 12 against code 13 gives 1.
								// A non-numeric code makes parseInt throw.
								if (currentVersion == Integer.parseInt(strs[0].trim())) {
									now = 0;
								} else if (currentVersion < Integer.parseInt(strs[0].trim())) {
									now = 1;
								} else if (currentVersion > Integer.parseInt(strs[0].trim())) {
									now = -1;
								}
								String vn = strs[1];
								String vs = strs[2];
								String vu = strs[3];
								String des[] = strs[4].split("#");
								int len = des.length;
								String vi = "";
								// Every note gets a trailing newline: notes "Fix A#Fix B" become
								// "Fix A\nFix B\n".
								for (int k = 0; k < len; k++) {
									vi += des[k] + "\n";
								}
								versionBean = new VersionBean();
								// The version name follows a localized prefix; this combined text
								// is also what ShowDialog places in its title.
								versionBean.setVersionNumber(getString(R.string.version_number) + vn);
								versionBean.setVersionSize(vs);
								versionBean.setVersionUrl(vu);
								versionBean.setVersionInformation(vi);
								versionBean.setNow(now);

							}
							versionBeans.add(versionBean);

						}
					}
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, e.getMessage());
				}

			}
		}.start();
	}

	/**
	 * Created by the no-argument constructor during field initialisation on the UI thread, so
	 * handleMessage runs there and may update the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Any message counts as success for the watchdog, whatever its what value.
			isSuccess = true;
			if (msg.what == 2) {
				try {
					myAdapter.setData(versionBeans);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, e.getMessage());
					jump();
				}
			}
		}
	};

	/**
	 * After sleeping 5000 ms the watchdog returns if a handler message has arrived, otherwise it
	 * calls jump; it never stops the request thread.
	 */
	private void checkTimeOut() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isSuccess)
					return;
				jump();
			};
		}.start();
	}

	/**
	 * Only logs; synchronized on the activity, so calls from the watchdog and the handler run one
	 * at a time.
	 */
	private synchronized void jump() {
		Log.e(TAG, "This is jump !");
	}
	
	/**
	 * Two steps: the alert's positive button opens a PrivacyAgreement dialog, and only that
	 * dialog's button builds the progress dialog and starts DownloadTask; versionSize is accepted
	 * but not shown.
	 */
	private void ShowDialog(final String versonName, final String versionSize, final String url, String information) {
		new AlertDialog.Builder(mContext)
				.setTitle(getString(R.string.title_version_update_dialog) + versonName).setMessage(information)
				.setPositiveButton(getString(R.string.tip_version_upgrade), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new PrivacyAgreement.Builder(VersionUpgradeActivity.this).setButton("下载", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// pBar must exist before execute, because onPreExecute shows it
								// and later callbacks update and dismiss it.
								pBar = new CommonProgressDialog(mContext);
								pBar.setCanceledOnTouchOutside(false);
								pBar.setTitle(getString(R.string.tip_downloading));
								View customView = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress_title, null);
								pBar.setCustomTitle(customView);
								pBar.setMessage(getString(R.string.tip_downloading_version) + versonName);
								// Starts indeterminate; onProgressUpdate switches it to a 0 to 100
								// bar once the server reports a content length.
								pBar.setIndeterminate(true);
								pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pBar.setCancelable(true);
								final DownloadTask downloadTask = new DownloadTask();
								downloadTask.execute(url);
								// Cancelling the progress dialog cancels the task with
								// interruption; the read loop then returns null and onCancelled
								// releases the wake lock, so install is not reached.
								pBar.setOnCancelListener(new OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
										downloadTask.cancel(true);
									}
								});
							}
						}).create().show();;
					}
				}).setNegativeButton(getString(R.string.cancel_download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * The path is resolved against the external storage root, matching where DownloadTask wrote
	 * DOWNLOAD_NAME; if no file is there, nothing happens.
	 */
	private void install(String apkAbsolutePath) {
		File apkFile = new File(Environment.getExternalStorageDirectory(), apkAbsolutePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (apkFile.exists()) {
			// A file whose package name or signatures differ from this app's is deleted and never
			// handed to the installer.
			if (!hasSameSigner(apkFile)) {
				LogUtils.e(TAG, "APK package or signature does not match this app");
				Toast.makeText(mContext, "Error：APK package or signature does not match this app", Toast.LENGTH_LONG).show();
				apkFile.delete();
				return;
			}
			if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
				// setFlags replaces all existing flags, so on this branch only the read grant for
				// the content Uri is set.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
				Uri apkUri = FileProvider.getUriForFile(mContext, "com.belrivia.yar_ten.fileprovider", apkFile);//通过FileProvider创建一个content类型的Uri，进行封装
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			}else {
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(intent);
		}
    }

	/**
	 * True only when the archive can be parsed, its package name equals this app's, and both
	 * signature arrays are non-empty and equal.
	 */
	private boolean hasSameSigner(File apkFile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || !mContext.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] installed = installedInfo.signatures;
			Signature[] archive = archiveInfo.signatures;
			// Arrays.equals compares element by element in order, so the same certificates listed
			// in a different order give false.
			return installed != null && archive != null && installed.length > 0 && Arrays.equals(installed, archive);
		} catch (NameNotFoundException e) {
			LogUtils.e(TAG, e.getMessage());
			return false;
		}
	}
	
	/**
	 * doInBackground returns null on success and an error text otherwise; onPostExecute uses that
	 * to choose between a toast and install. Only the read loop runs off the UI thread; the other
	 * callbacks run on it.
	 */
	class DownloadTask extends AsyncTask<String, Integer, String> {
		private PowerManager.WakeLock mWakeLock;

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// A non-200 response returns its status line as the error text, so no error
					// page is saved as the APK.
					return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
				}
				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();
				File OutPutFile = null;
				// download the file
				if (hasSdCard()) {
					OutPutFile = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_NAME);
					if (!OutPutFile.exists()) {
						if (!OutPutFile.getParentFile().exists()) {
							OutPutFile.getParentFile().mkdirs();
						}
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, getString(R.string.tip_no_sdcard), Toast.LENGTH_LONG).show();
						}
					});
				}
				input = connection.getInputStream();
				output = new FileOutputStream(OutPutFile);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.getMessage());
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}
				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		/**
		 * Runs on the UI thread before doInBackground; the partial wake lock keeps the CPU running
		 * with the screen off during the download.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user presses
			// the power button during download
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// The wake lock taken here is released in onPostExecute, or in onCancelled when the
			// download is cancelled.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();
			pBar.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// if we get here, length is known, now set indeterminate to false
			pBar.setIndeterminate(false);
			pBar.setMax(100);
			pBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Releases the lock taken in onPreExecute; a null result means the loop finished, so
			// the saved file is checked and installed.
			mWakeLock.release();
			pBar.dismiss();
			if (result != null)
				Toast.makeText(mContext, "Error：" + result, Toast.LENGTH_LONG).show();
			else {
				install(DOWNLOAD_NAME);
			}
		}

		@Override
		protected void onCancelled(String result) {
			// Called instead of onPostExecute after a cancel, so the lock must be released here
			// too.
			mWakeLock.release();
		}
	}
	
	/**
	 * 从服务器获取网络文件信息（整行）
	 */
	private String getServerDocumentContent(String versionPath) {
		// Decodes the file as GB2312 and appends ';' after every line, so lines "a" and "b" give
		// "a;b;"; an empty file gives an empty string and any IOException gives null.
		String content = "";
		try {
			URL url = new URL(versionPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 5 * 12000 ms is 60 seconds, used both for connecting and for each read.
			conn.setConnectTimeout(5 * 12000);
			conn.setReadTimeout(5 * 12000);
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "GB2312"));
			String str = null;
			StringBuffer sb = new StringBuffer();
			while ((str = br.readLine()) != null) {
				sb.append(str).append(";");
			}
			content = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.e(TAG, e.getMessage());
			return null;
		}
		return content;
	}
	
	/**
	 * Same request as getServerDocumentContent, but returns the lines as a list without
	 * separators, or null on an IOException.
	 */
	private ArrayList<String> getDocContentArrayList(String versionPath) {
		ArrayList<String> content = new ArrayList<String>();
		try {
			URL url = new URL(versionPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 12000);
			conn.setReadTimeout(5 * 12000);
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "GB2312"));
			String str = null;
			while ((str = br.readLine()) != null) {
				content.add(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.e(TAG, e.getMessage());
			return null;
		}
		return content;
	}
	

	/**
	 * Passes no list to ArrayAdapter and instead overrides getCount, getItem and getItemId to read
	 * versionBeanList, so setData only swaps the reference and asks the list to redraw.
	 */
	class MyAdapter extends ArrayAdapter<VersionBean> {
		private Context context;
		private int resource;
		private List<VersionBean> versionBeanList;

		public MyAdapter(Context context, int resource, List<VersionBean> versionBeanList) {
			super(context, resource);
			this.context = context;
			this.resource = resource;
			this.versionBeanList = versionBeanList;
		}
		
		public void setData(List<VersionBean> versionBeanList) {
			this.versionBeanList = versionBeanList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return versionBeanList.size();
		}

		@Override
		public VersionBean getItem(int position) {
			return versionBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when a row is recycled, so texts, button state and listeners
			// below are set again for each position.
			final VersionBean versionBean = versionBeanList.get(position);
			if (convertView == null) {
				convertView = View.inflate(mContext, resource, null);
			}
			TextView tv_title_item_listview_version = (TextView) convertView
					.findViewById(R.id.tv_title_item_listview_version);
			final TextView tv_tip_item_listview_version = (TextView) convertView
					.findViewById(R.id.tv_tip_item_listview_version);
			TextView tv_size_item_listview_version = (TextView) convertView
					.findViewById(R.id.tv_size_item_listview_version);
			final TextView tv_content_item_listview_version = (TextView) convertView
					.findViewById(R.id.tv_content_item_listview_version);
			Button btn_item_listview_version = (Button) convertView.findViewById(R.id.btn_item_listview_version);
			tv_title_item_listview_version.setText(versionBean.getVersionNumber());
			tv_content_item_listview_version.setText(versionBean.getVersionInformation());
			// now 0 disables the button on the installed build; -1 and 1 enable it, with red and
			// green labels.
			if (versionBean.getIsNow() == 0) {
				btn_item_listview_version.setEnabled(false);
				tv_size_item_listview_version.setText(getString(R.string.version_current));
				tv_size_item_listview_version.setTextColor(Color.GRAY);
			} else if (versionBean.getIsNow() == -1) {
				btn_item_listview_version.setEnabled(true);
				tv_size_item_listview_version.setText(getString(R.string.version_old));
				tv_size_item_listview_version.setTextColor(Color.RED);
			} else if (versionBean.getIsNow() == 1) {
				btn_item_listview_version.setEnabled(true);
				tv_size_item_listview_version.setText(getString(R.string.version_new));
				tv_size_item_listview_version.setTextColor(Color.GREEN);
			}
			// Tapping the tip hides it and reveals the full release notes.
			tv_tip_item_listview_version.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_tip_item_listview_version.setVisibility(View.GONE);
					tv_content_item_listview_version.setVisibility(View.VISIBLE);
				}
			});
			// versionBean is captured as final, so the click passes this row's data even after
			// views are recycled for other positions.
			btn_item_listview_version.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowDialog(versionBean.getVersionNumber(), versionBean.getVersionSize(), versionBean.getVersionUrl(),
							versionBean.getVersionInformation());
				}

			});

			return convertView;
		}

	}
}
