/*
 * Splash screen that waits a minimum time and, on success, stores a preference and runs a library
 * filter check. On Android 13 and later it then asks for the notification permission before moving
 * to the society selection screen. onTask does the wait, onFinished starts the permission flow,
 * and onRequestPermissionsResult decides whether to move on, show a rationale dialog or open the
 * app's system settings. Each path that moves on goes through gotoNextScreen, which closes the
 * splash.
 */
package jp.draderel.jses;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telvivio.android.debug.DebugFlg;
import jp.co.telvivio.endoscopic.society.logic.LibraryManager;
import jp.co.telvivio.endoscopic.society.logic.SettingManager;

public class IsoukaiSplashActivity extends SplashActivity {

	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Returns true when nothing has to be asked, which is always the case below API 33. Otherwise
	 * it starts the system request and returns false, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private boolean checkAndRequestPermissions() {
		List<String> permissionNeeded = new ArrayList<>();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {

			if (ContextCompat.checkSelfPermission(IsoukaiSplashActivity.this, Manifest.permission.POST_NOTIFICATIONS)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionNeeded.add(Manifest.permission.POST_NOTIFICATIONS);
			}
		}

		// 未許可のPermissionなどあればrequestPermission発行
		if (!permissionNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(IsoukaiSplashActivity.this, permissionNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}

	// Activity, Fragmentから requestPermission() された際に呼ばれるメソッド
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
			// The map starts with the permission marked granted and is then overwritten by the
			// actual results, so the returned answer decides. An empty grantResults, as when the
			// request is interrupted, leaves the screen with nothing done.
			Map<String, Integer> perms = new HashMap<>();

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				perms.put(Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
			}
			if (grantResults.length > 0) {
				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
				}
				// すべてのパーミッションが許可された場合
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
					if (perms.get(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
						// 別画面に遷移させる

						gotoNextScreen();
					} else {

						//shouldShowRequestPermissionRationaleメソッドは、アプリ本体で付与依頼を行い、
						// 本体が「許可」にしなかった場合（ユーザがダイアログ内のGrantしなかった場合）、
						// 次の依頼時にtrueを返す。
						// このように、パーミッションが「許可」されなかった場合には、上記の描画処理を再度実行しても
						// ダイアログは表示されず、
						// ユーザがダイアログを表示する時にのみtrueを返す。
						// なので、このメソッドがtrueないし初めてパーミッションを許可要求する場合は、
						// 同じリクエストを再度発行して、パーミッション要求ダイアログを表示させている。

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							// True after an earlier denial that did not block further prompts: a
							// dialog offers to ask again (OK) or to move on (Cancel). False means
							// the system will not show the prompt, so the app's settings page is
							// opened instead.
							if (ActivityCompat.shouldShowRequestPermissionRationale(IsoukaiSplashActivity.this, Manifest.permission.POST_NOTIFICATIONS)
							) {
								showDialogOK("Necessary Permissions required for this app",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {

												switch (i) {
													case DialogInterface.BUTTON_POSITIVE:
														checkAndRequestPermissions();
														break;
													case DialogInterface.BUTTON_NEGATIVE:
														// 別画面に遷移させる

														gotoNextScreen();
														break;
												}
											}
										});
							} else {
								// 設定画面を開いて別画面に遷移させる
								permissionSettingScreen();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the app's system details page in a new task and moves on to the next screen at once,
	 * without waiting for the user to change the setting.
	 */
	private void permissionSettingScreen(){
		//　設定アプリを起動させる
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);
		gotoNextScreen();
	}


	private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(IsoukaiSplashActivity.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", okListener)
				.create()
				.show();
	}


	@Override
	protected void onFinished(boolean result) {
		// Only a successful task continues the flow here; a failed one does nothing in this class.
		if(result) {
			// commit writes synchronously, so the flag is stored before the next screen starts.
			SharedPreferences.Editor editor = this.getSharedPreferences("PREFERENCES_FILE", MODE_PRIVATE).edit();
			editor.putBoolean("isFullPage", true);
			editor.commit();
				LibraryManager.isFilterCheck(this, SettingManager.BASE_SOCIETY_NO);
				// Runtime permissions for Android 13 and higher
				if (checkAndRequestPermissions()) {
					gotoNextScreen();
				} else {
					checkAndRequestPermissions();
				}
		}
	}

	/**
	 * finish closes the splash right after starting the next screen, so Back does not return to
	 * it.
	 */
	private void gotoNextScreen(){
		startActivityForResult(new Intent(this, SocietySelectActivity.class), 0);

		finish();
	}
	@Override
	protected boolean onTask() {

		// Minimum splash time: 1000*1/4 = 250 ms in debug mode and 1000*3/2 = 1500 ms otherwise.
		final long minWaitingTime;
		if(DebugFlg.isDebugMode()){
			minWaitingTime = 1000*1/4;
		}else{
			minWaitingTime = 1000*3/2;

		}

		// The elapsed time is measured right after the start time, so nearly the whole minimum is
		// slept. An interrupt ends the wait early, and true is still returned.
		long startTime = System.currentTimeMillis();
		long elapsedTime = System.currentTimeMillis() - startTime;
		long waitingTime = Math.max(minWaitingTime - elapsedTime, 0);
		if(waitingTime > 0){
			try {
				Thread.sleep(waitingTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

  @Override
  protected void onCanceled() {
    //キャンセルは考慮しない
  }



  /**
   * Sums the byte counts reported by available() for the 24 assets ConferenceDB.000 to
   * ConferenceDB.023; %1$03d pads 5 to "005". An IOException stops the loop, and the partial sum
   * is returned.
   */
  public int DB_Size(){
	  int DB_size = 0;
	  AssetManager as = getResources().getAssets();
	  try{
		  for(int i = 0; i <= 23; i++){
			  InputStream is = as.open("ConferenceDB." + String.format("%1$03d", i));
			  DB_size += is.available();
			  is.close();
		  }
	  }catch(IOException e){
		  e.printStackTrace();
	  }
	  return DB_size;
  }
}
