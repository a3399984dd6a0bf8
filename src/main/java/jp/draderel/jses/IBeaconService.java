/*
 * Runs a background BLE scan for beacons listed in the local database and, when the device settles
 * within a room's configured range, either shows a notification or opens a screen for that room.
 * onCreate loads the UUID list and beacon table for the current language and gets the Bluetooth
 * adapter. onStartCommand starts a worker thread that keeps opening and closing short scan
 * windows. Each scan result goes to mLeScanCallback, which parses the advertisement, averages
 * distance estimates across packets and decides entry or exit using fields it shares with
 * showNotification. The last room entered is kept in mTmpUUID and mTmpMainar, and isRangeField
 * blocks repeated alerts until an exit from that room is seen.
 */
package jp.draderel.jses;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.endoscopic.society.database.BeaconInfo;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.co.telvivio.endoscopic.society.database.DatabaseManagerEn;
import jp.co.telvivio.endoscopic.society.database.Room;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

public class IBeaconService extends Service{


	/**
	 * Proximity UUIDs loaded in onCreate. A packet is processed further only if its formatted UUID
	 * equals one of these strings exactly, so entries must be uppercase hex in 8-4-4-4-12 form to
	 * match what the parser builds.
	 */
	ArrayList<String> UUIDList;					    //取得するUUIDのリスト

	private final Handler mHandler = new Handler();

	private BluetoothAdapter mBluetoothAdapter;			//BlueToothAdapter

	private Thread mThread;
	/**
	 * Static so that the static release() can reach the lock created in showNotification; it stays
	 * null until a notification has been posted.
	 */
	private static PowerManager.WakeLock wakelock;
	AlertDialog dialog;


	private final int mKyori=0;
	private final String mLastMainar = "Mainar";


	private final int txPowor = -59;

	private final String PackageName = "jp.draderel.jses";
	private final String ActNameTop = "TopActivity";                        //Top
		
	private final String ActNameSubList                                     = "SearchSubListExpandAnimeActivity";    //会場別
	private final String ActNameCategory                                    = "SearchCategoryActivity";              //カテゴリー一覧
	private final String ActNameSearchList                                  = "SearchListExpandActivity";            //セッション検索一覧
	private final String ActNameMyScheduleList                              = "MySchedule";                          //マイスケジュール一覧
	private final String ActNameMyScheduleBack                              = "MySchedule_back";                     //マイスケジュール一覧
	private final String ActNameMyScheduleAdd                               = "MyScheduleAdd";                       //マイスケジュール追加
	private final String ActNameDetail                                      = "DetailActivity";                      //各セッション詳細
	private final String ActNameCalendar                                    = "CalenderActivity";                    //カレンダー
	private final String ActNameCalendarZoom                                = "CalendarZoomActivity";                //カレンダー拡大
	private final String ActNameGreeting1                                   = "GreetingChairman_1";                  //挨拶
	private final String ActNameGreeting2                                   = "GreetingChairman_2";                  //挨拶
	private final String ActNameGreeting3                                   = "GreetingChairman_3";                  //挨拶
	private final String ActNameGreeting4                                   = "GreetingChairman_4";                  //挨拶
	private final String ActNameGreetingSelect                              = "GreetingChairman_Select";             //挨拶
	private final String ActNameMemo                                        = "MemoEditActivity";                    //MeMo
	private final String ActNameSetting                                     = "SettingsActivity";                    //設定
	private final String ActNameTrans                                       = "TransparentActivity";                 //透明
	private final String ActNameInfoList                                    = "SearchInformationActivity";           //インフォメーション
	private final String ActNameInfoDetail                                  = "DetailInfromationActivity";           //インフォメーション詳細


	/**
	 * Distance estimates from successive accepted packets. It grows by one per used packet and is
	 * emptied only when an exit from the saved room is detected, so count always equals its size.
	 */
	private final ArrayList<Float> aveVal = new ArrayList<Float>();

	//距離の判定用temp用
	String tempUUid = "";
	String tempMagar = "";
	String tempMinar = "";
	/**
	 * True when the next packet from any listed UUID may start a measurement, whatever UUID and
	 * minor are held in tempUUid and tempMinar.
	 */
	boolean aveFast = true;


	/**
	 * Smoothed distance from the previous round; 0 means there is no earlier value, so the next
	 * average is taken unsmoothed.
	 */
	double tempRange = 0.0000;

	/**
	 * Number of estimates added to aveVal; averaging begins only once it reaches 3.
	 */
	int count;
	int Range = 8;

	//BrueToothリセットカウント
	int ResetCount = 0;

	private boolean mThreadActive = true;
	/**
	 * Tracks whether a scan window is open, so each stop in the worker loop is paired with a
	 * start.
	 */
	private boolean mBluetoothStart = false;				//BlueToothスタート判定
  /**
   * Worker loop: opens a scan, keeps it open for 1800 ms, closes it and opens it again at once,
   * until mThreadActive turns false. With a null adapter, which happens when the beacon table is
   * empty, the loop only sleeps.
   */
  private final Runnable mTask = new Runnable() {

    public void run() {
    	while(mThreadActive)
    	{
			if(mBluetoothStart==false) {
				if(mBluetoothAdapter!=null) mBluetoothAdapter.startLeScan(mLeScanCallback);
				mBluetoothStart=true;
			}
			try {
				Thread.sleep(1800);
				if(mBluetoothStart==true) {
					if(mBluetoothAdapter!=null) mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mBluetoothStart=false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
	      mHandler.post(new Runnable(){
	    	  public void run(){
	    	  }
	      });
	    }
	  };

	  /**
	   * Turns an RSSI into a rough whole-number distance relative to the reference power passed
	   * in. Both values are negative, so ratio is positive and grows as the signal weakens. Below
	   * 1 the ratio itself is rounded: rssi -50 with txPower -56 gives 0.89, rounded to 1. From 1
	   * up a power curve is used: rssi -70 gives ratio 1.25, and 0.89976*1.25^7.7095+0.111 is
	   * about 5.14, returned as 5. An rssi of 0 returns -1.
	   */
	  protected static int calculateAccuracy(int txPower, double rssi)
	  {
	    if (rssi == 0) {
	      return -1; // if we cannot determine accuracy, return -1.
	    }
	    double ratio = rssi*1.0/txPower;
	    double d;
	    if (ratio < 1.0) {
	      d = Math.round(ratio);
	    }
	    else {
	      d =(0.89976)*Math.pow(ratio,7.7095) + 0.111;
	      d = Math.round(d);
	    }
	    return (int)d;
	  }


	/**
	 * Releases the lock last created by showNotification; does nothing before the first
	 * notification.
	 */
	public static void release() {
		if(wakelock!=null){
			wakelock.release();
		}
	}

	private void showText(Context context, String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	private void showText(String text) {
		this.showText(this, text);
	}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	/**
	 * Each call creates and starts another worker thread. START_STICKY asks the system to restart
	 * the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		super.onStartCommand(intent, flags, startId);
		//スレッドの作成・開始
	    mThread = new Thread(null,mTask, "NortifyingService");

	    mThread.start();	//スレッドの開始   


		return START_STICKY;
	}
	//サービス起動時１度だけ呼ばれる。
	@Override
	public void onCreate(){
		if (LanguageManager.getLanguage(this.getApplicationContext()) == 0) {
			DatabaseManager dbManager = ((SocietyApplication)this.getApplication()).getDatabaseManager();
			UUIDList = dbManager.selectProxyUUIDList();
			mMaxRange = dbManager.selectMaxRangeAtBeaconData();
			mBeaconList = dbManager.selectBeaconAllData();

		} else {
			DatabaseManagerEn dbManager = ((SocietyApplication)this.getApplication()).getDatabaseManagerEn();
			UUIDList = dbManager.selectProxyUUIDList();
			mMaxRange = dbManager.selectMaxRangeAtBeaconData();
			mBeaconList = dbManager.selectBeaconAllData();
		}

		if (mBeaconList.size() > 0){
			//BluetoothAdapterの取得
			BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
			if(bluetoothManager != null) {
				mBluetoothAdapter = bluetoothManager.getAdapter();
			}
		}
		super.onCreate();
	}

	//サービスが終了すると呼び出される。

	 @Override
	public void onDestroy() {
		 // The interrupt wakes the worker from its sleep, and clearing mThreadActive then ends its
		 // loop. The scan is also stopped here in case a window is still open.
		 mThread.interrupt();
		 mThreadActive = false;
		if(mBluetoothAdapter!=null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mBluetoothAdapter.cancelDiscovery();
			mBluetoothAdapter = null;
		}


		// Restores the sentinel values, so the next packet processed counts as a new room.
		mTmpMainar = "MainarTmp";
		mTmpUUID = "UUID";

		//通知を消します
		stopNotification(this);

		super.onDestroy();
	}
	private int mMaxRange = 0;
	private ArrayList<BeaconInfo> mBeaconList = new ArrayList<BeaconInfo>();
	private String mTmpMainar = "MainarTmp";
	private String mTmpUUID = "UUID";
	private boolean isRangeField = false;
	/**
	 * Returns two uppercase hex digits for the low 8 bits of i, high nibble first; for example, 10
	 * gives "0A" and 243 gives "F3".
	 */
	private String IntToHex2(int i) {
		char hex_2[] = {Character.forDigit((i >> 4) & 0x0f,16),Character.forDigit(i&0x0f, 16)};
		return new String(hex_2).toUpperCase();
	}
	// BLE処理コールバック
	private final BluetoothAdapter.LeScanCallback mLeScanCallback =
		    new BluetoothAdapter.LeScanCallback() {
		        @Override
		        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
					// iBeaconのアドバタイズデータか判定
					if(scanRecord.length>30) {
						// Bytes 5 to 8 must hold the fixed header the code expects. After it,
						// bytes 9–24 are the UUID, 25–26 the major and 27–28 the minor, each read
						// high byte first as hex text. The length check above ensures index 28
						// exists.
						if((scanRecord[5]==0x4c)&&(scanRecord[6]==0x00)&&
								(scanRecord[7]==0x02)&&(scanRecord[8]==0x15))
						{
							//上位ビットから下位ビットへ処理しないとダメ
							String sUUID = IntToHex2(scanRecord[ 9] & 0xff) +
									IntToHex2(scanRecord[10] & 0xff) +
									IntToHex2(scanRecord[11] & 0xff) +
									IntToHex2(scanRecord[12] & 0xff) +"-"+
									IntToHex2(scanRecord[13] & 0xff) +
									IntToHex2(scanRecord[14] & 0xff)+"-" +
									IntToHex2(scanRecord[15] & 0xff) +
									IntToHex2(scanRecord[16] & 0xff)+"-" +
									IntToHex2(scanRecord[17] & 0xff) +
									IntToHex2(scanRecord[18] & 0xff)+"-"+
									IntToHex2(scanRecord[19] & 0xff) +
									IntToHex2(scanRecord[20] & 0xff)+
									IntToHex2(scanRecord[21] & 0xff) +
									IntToHex2(scanRecord[22] & 0xff)+
									IntToHex2(scanRecord[23] & 0xff) +
									IntToHex2(scanRecord[24] & 0xff);

							// Major and minor become four-digit hex strings. For example, bytes
							// 0x00 0x0A give "000A", which Integer.decode("0x000A") later turns
							// back into 10.
							String uMajar = IntToHex2(scanRecord[25] & 0xff)+IntToHex2(scanRecord[26] & 0xff);
							String uMinar = IntToHex2(scanRecord[27] & 0xff)+IntToHex2(scanRecord[28] & 0xff);


							// A packet counts as a new room when nothing is saved yet (mTmpUUID is
							// still "UUID") or when it has the same UUID but a different minor. A
							// packet whose UUID differs from the saved one is not treated as a new
							// room.
							boolean isOtherRoom = false;
							//前回と別の教室、または未検出の場合
							if((mTmpUUID.equals(sUUID)&&!uMinar.equals(mTmpMainar))||mTmpUUID.equals("UUID")) {
								isOtherRoom = true;
							}
							boolean JudgeGetUUID = false;
                            int JudgeUUID = 0;
                            for(;UUIDList.size()>JudgeUUID;JudgeUUID++){
                                if(UUIDList.get(JudgeUUID).equals(sUUID)){
                                    JudgeGetUUID = true;
                                }
                            }

							//一度テキストに保存して範囲内を判定する
							if (((tempMinar.equals(uMinar)) && (tempUUid.equals(sUUID)) && JudgeGetUUID) || (aveFast == true) && JudgeGetUUID) {
								aveFast = false;
								tempUUid = sUUID;
								tempMinar = uMinar;
								double accuracy = calculateAccuracy(-56, rssi);


								//校正する(0.4/1.0)
								if(3>count) {
									aveVal.add((float) accuracy);
									count++;
								}else if(3<=count) {
									aveVal.add((float) accuracy);
									double aveAve = ((aveVal.get(count-3)+aveVal.get(count-2)+aveVal.get(count-1))/3);
										if(tempRange>0){
											aveAve  = tempRange*0.6f+aveAve*0.4f;
										}
										tempRange=aveAve;
										count++;


									//各教室のUUIDのサイズ、範囲を判定し初めて反応した教室の範囲を取得する
									int aveRange = 10;
									for (int i = 0; mBeaconList.size() > i; i++) {
										//取得した電波をデータベースに展開し minor(String)→minor(int)に変換し比較後にrange(int)を取得します
										if (mBeaconList.get(i).minor == Integer.decode("0x" + uMinar).intValue()) {
											aveRange = mBeaconList.get(i).range;
										}
									}
									for (int i = 0; mBeaconList.size() > i; i++) {
										int major = mBeaconList.get(i).major;
										int aveMajar_i = Integer.decode("0x" + uMajar).intValue();
									}


									// Clearing these ends the current measurement, so the next
									// listed packet from any beacon starts a new one; aveVal and
									// tempRange keep their history across rounds.
									aveFast = true;
									tempUUid = "";
									tempMinar = "";

									//範囲内に入った場合
									if (isOtherRoom && JudgeGetUUID){

										if(aveAve <= aveRange) {

												showNotification(IBeaconService.this, sUUID, uMajar, uMinar);

										}

									}else if(mTmpUUID.equals(sUUID) && uMinar.equals(mTmpMainar)){
										if(aveAve > aveRange){
											isRangeField = false;
											tempRange=0;
											count=0;
											aveVal.clear();
										}
									}
								}

							} else{
								// Counts packets that are not used. At 20 the pending measurement
								// and the smoothing base are dropped, so a measurement held on a
								// beacon that is no longer heard can restart; count and aveVal are
								// kept.
								ResetCount++;
								if(ResetCount==20){
									ResetCount = 0;
									aveFast = true;
									tempUUid = "";
									tempMinar = "";
									tempRange=0;
								}
							}
						}
					}
				}
		    };

			/**
			 * Runs on the scan callback thread. The room is looked up using the decoded minor as
			 * its room number. If the top screen is none of the listed ones, including when no
			 * task is returned, a notification is posted; otherwise TransparentActivity is started
			 * directly with the room details.
			 */
			private void showNotification(Context context, String uuid, String uMajar, String uMinar) {
				if(!isRangeField)
				{
					// Saving first makes later packets from this room count as the same room,
					// which is what lets the callback detect an exit.
					saveBeaconMinarTemp(uuid, uMinar);
        			//通知設定
        			isRangeField = true;
					String title = "";
					String summary = "";

					BeaconInfo b = new BeaconInfo();
					b.mUUID = uuid;
					b.major = Integer.decode("0x" + uMajar).intValue();
					b.minor = Integer.decode("0x" + uMinar).intValue();
					Room room = null;
					int language = LanguageManager.getLanguage(this.getApplicationContext());
					if (language == LanguageManager.LANGUAGE_JP) {
						DatabaseManager dbManager = ((SocietyApplication)this.getApplication()).getDatabaseManager();
						room = dbManager.selectRoomInfoAtRoomNo(b.minor);
					} else {
						DatabaseManagerEn dbManager = ((SocietyApplication)this.getApplication()).getDatabaseManagerEn();
						room = dbManager.selectRoomInfoAtRoomNo(b.minor);
					}
					if (language == LanguageManager.LANGUAGE_JP) {
						title = getString(R.string.app_name);
						summary = String.format("[%s %s] で行われているセッションを表示しますか？", room.mRoomName, room.mRoomName2);
					} else {
						title = getString(R.string.app_name);
						summary = String.format("Shall I display the Ongoing Session in [%s %s]", room.mRoomName, room.mRoomName2);
					}


					TabBarHelper.mSelectedTabNo = 102;//会場別切り替え

				    // Activity一覧(履歴)を取得
				    ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
				    // Only the frontmost task is requested, and its top activity is compared by
				    // full class name.
				    List<ActivityManager.RunningTaskInfo> list= activityManager.getRunningTasks(1);
				    // 一番上のActivityのComponentNameを取得
				    // An empty list (no task of the app) means no screen of it is in front: the notification.
				    ComponentName componentName = list.isEmpty() ? null : list.get(0).topActivity;

				    // パッケージ名を含むクラス名
				    String className = componentName == null ? "" : componentName.getClassName();
				    if(!(className.equals(this.PackageName+"."+this.ActNameTop))					//トップ画面
				    		&&!(className.equals(this.PackageName+"."+this.ActNameCalendar))		//カレンダー
				    		&&!(className.equals(this.PackageName+"."+this.ActNameCalendarZoom))	//カレンダー拡大
				    		&&!(className.equals(this.PackageName+"."+this.ActNameDetail))		//セッション詳細画面
				    		&&!(className.equals(this.PackageName+"."+this.ActNameCategory))		//カテゴリー一覧
				    		&&!(className.equals(this.PackageName+"."+this.ActNameGreeting1))		//挨拶
				    		&&!(className.equals(this.PackageName+"."+this.ActNameGreeting2))		//挨拶
				    		&&!(className.equals(this.PackageName+"."+this.ActNameGreeting3))		//挨拶
				    		&&!(className.equals(this.PackageName+"."+this.ActNameGreeting4))		//挨拶
				    		&&!(className.equals(this.PackageName+"."+this.ActNameGreetingSelect))	//挨拶
				    		&&!(className.equals(this.PackageName+"."+this.ActNameMemo))			//メモ
				    		&&!(className.equals(this.PackageName+"."+this.ActNameMyScheduleAdd))	//マイスケジュール追加
				    		&&!(className.equals(this.PackageName+"."+this.ActNameMyScheduleList))	//マイスケジュール
				    		&&!(className.equals(this.PackageName+"."+this.ActNameMyScheduleBack))	//マイスケジュール
				    		&&!(className.equals(this.PackageName+"."+this.ActNameSetting))		//設定
				    		&&!(className.equals(this.PackageName+"."+this.ActNameSearchList))	//セッション検索結果
				    		&&!(className.equals(this.PackageName+"."+this.ActNameTrans))			//透明リダイレクト
				    		&&!(className.equals(this.PackageName+"."+this.ActNameInfoList))		//インフォメーション一覧
				    		&&!(className.equals(this.PackageName+"."+this.ActNameInfoDetail))	//インフォメーション詳細
				    		&&!(className.equals(this.PackageName+"."+this.ActNameSubList)))		//セッション一覧
				    {


						// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending
						// intent for this screen, so the notification carries the latest room.
						int requestCode = 0;
						Intent intent = new Intent(context, SearchSubListExpandAnimeActivity.class);
						intent.putExtra("INTENT_SEARCH_TYPE", DatabaseManager.SEARCH_ROOM);
						// The room number is passed here as a string, while the direct path below
						// passes it as an int under a different key.
						intent.putExtra("INTENT_SEARCH_ROOMNO", String.format("%d", room.mRoomNo));

	                 	PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	                 	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	                  //  NotificationCompat.Builder を利用して Notification を生成します。
	                 	Bitmap btm = BitmapFactory.decodeResource( getResources(), R.drawable.icon);

	                  	// The notification is posted under the same id that stopNotification
	                  	// cancels, so a newer alert replaces the previous one and onDestroy
	                  	// removes it.
	                  	android.app.Notification notification = new NotificationCompat.Builder(context, CommonUtilities.notificationChannel(context))
	                        		.setSmallIcon(R.drawable.ic_stat_notify)
	                        		.setLargeIcon(btm)
	                        		.setTicker(title)
	                        		.setWhen(System.currentTimeMillis())
	                        		.setContentTitle(title)
	                        		.setContentText(summary)
	                        		.setContentIntent(contentIntent)
	                        		.setAutoCancel(true)
	                        		.setStyle(new NotificationCompat.BigTextStyle().bigText(summary))
	                        		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS)
	                        		.build();
	                  //  Notification を通知します。
	                	notificationManager.notify(R.layout.ibeacon_notifi, notification);
	                	//画面を点灯させる
	                	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	                	// Lights the screen for the alert. ACQUIRE_CAUSES_WAKEUP turns it on at
	                	// acquire, and ON_AFTER_RELEASE keeps it on for a while after the release
	                	// that follows at once. The lock is kept in the static field for
	                	// release().
	                	wakelock = pm.newWakeLock(
	                						PowerManager.SCREEN_DIM_WAKE_LOCK | //画面点灯
	                						PowerManager.ACQUIRE_CAUSES_WAKEUP | //取得時に点灯
	                						PowerManager.ON_AFTER_RELEASE, //消灯タイミングの遅延
	                						"disableLock"); //loockTag
	                	wakelock.acquire();
	                	wakelock.release();
				    } else {
				    	// When one of the listed screens is in front, the room is opened directly.
				    	// NEW_TASK is needed to start an activity from a service, and CLEAR_TOP
				    	// drops screens above an existing instance.
				    	Intent i = new Intent(context, TransparentActivity.class);
				    	i.putExtra("INTENT_SEARCH_TYPE", DatabaseManager.SEARCH_ROOM);
				    	i.putExtra("INTENT_SEARCH_ROOMID", room.mRoomNo);
				    	i.putExtra("INTENT_SEARCH_ROOMNO", String.format("%s", room.mRoomName));
				    	i.putExtra("INTENT_SEARCH_ROOMNAME", String.format("%s", room.mRoomName2));
				    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	startActivity(i);
				    }
	             }
			}

			/**
			 * Cancels the alert posted under the id used in showNotification.
			 */
			private void stopNotification(Context context) {
			  NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			  notificationManager.cancel(R.layout.ibeacon_notifi);
			}

			 /*
			  * Beacon情報の一時保存
			  */
			 private void saveBeaconMinarTemp(String uuid, String uMinar) {
				 // This room becomes the reference for the entry and exit checks in the scan
				 // callback.
				 mTmpMainar = uMinar;
				 mTmpUUID = uuid;

			 }
}
