/*
 * Static helpers that open the app's map, PDF and sponsor screens by choosing a file name or
 * search entry and starting an activity with it, plus a dialog leading to the market page of a PDF
 * viewer. The three navigation methods first create the society's PDF folder from FileManager with
 * mkdirs when it does not exist. The first Context starts the activities. thiscontext supplies the
 * language for file names in MapMove and SponserPDF and the many_map resource, and in NoPDF it
 * hosts the dialog and the market intent.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import jp.co.telvivio.android.util.AnalyticsManager;
import jp.co.telvivio.endoscopic.society.database.AbstractBasicData;
import jp.co.telvivio.endoscopic.society.database.DatabaseManager;
import jp.draderel.jses.AudienceActivity;
import jp.draderel.jses.PdfActivity;
import jp.draderel.jses.PosterActivity;
import jp.draderel.jses.R;
import jp.draderel.jses.SearchSubListExpandAnimeActivity;

public class IntentMap {
	/**
	 * With Japanese selected, a session whose mRoomNo is 3 and many_map set gives "map_3.pdf", and
	 * English gives "en_map_3.pdf". With no session or with the flag off, map_all.pdf or
	 * en_map_all.pdf is used.
	 */
	public static void MapMove(Context context,Context thiscontext,AbstractBasicData session){
		AnalyticsManager.sendView("Map View",context);
		File file = new File(FileManager.getPdfFilePath(SettingManager.getSelectSocietyNo(context),context)); //指定したフォルダにファイルがあるか
		if(!file.exists()){ //なかったら、つくる。
			file.mkdirs();
		}

		AbstractBasicData myData = session;
		String filename = "map_all.pdf";
		int    language = LanguageManager.getLanguage(thiscontext);
		if(language == LanguageManager.LANGUAGE_JP){
			// 各会場マップのPDFを開くかどうかを判別
			if(myData!= null && thiscontext.getResources().getBoolean(R.bool.many_map)) {
			    filename = String.format("map_%d.pdf", myData.mRoomNo);
			}else{ filename ="map_all.pdf";}
		}else
		{
			// 各会場マップのPDFを開くかどうかを判別
			if(myData!= null && thiscontext.getResources().getBoolean(R.bool.many_map)) {
				filename = String.format("en_map_%d.pdf", myData.mRoomNo);
			}else{filename = "en_map_all.pdf";}
		}
	    // If the per-room file is not in the PDF folder, the name falls back to the matching
	    // all-map file.
	    File mapFile = new File(file.getPath() + "/" + filename);
		if(!mapFile.exists()){
			if(language==LanguageManager.LANGUAGE_JP){filename ="map_all.pdf";
			}else{filename = "en_map_all.pdf";}
			File tfile = new File(file.getPath() + "/" + filename);

		}

		// The poster screen is used only when a session was passed and the tblRoomPoint table
		// exists; ROOM_NO is sent as a decimal string. Otherwise the PDF chosen above opens, with
		// a title chosen by context's language.
		if(myData!=null && LibraryManager.checkTable(context, "tblRoomPoint")){
			Intent intent = new Intent(context,PosterActivity.class);
			intent.putExtra("ROOM_NO",String.format("%d",myData.mRoomNo));
			intent.putExtra("INTENT_SESSION_NO",myData.mSessionNo);

			context.startActivity(intent);
		}
		else{
			String titleStr;
			if(LanguageManager.getLanguage(context)==LanguageManager.LANGUAGE_JP)	{
				titleStr = context.getString(R.string.TITLE_MAP);
			}else{
				titleStr = context.getString(R.string.TITLE_MAP_EN);
			}
			Intent intent = new Intent(context, PdfActivity.class);
			intent.putExtra("INTENT_TITLE", titleStr);
			intent.putExtra("FILE_NAME",filename);
			context.startActivity(intent);
		}
	}

	/**
	 * For type 0, ids 0 to 6 map to p1.pdf through p7.pdf, so id 2 gives p3.pdf. For any other
	 * type, id 1 gives Exhibition.pdf and every other id gives Venue.pdf. Unknown ids keep the
	 * first name of their group, so the viewer always starts.
	 */
	public static void PDFListMove(Context context,Context thiscontext,int id,int type){
		AnalyticsManager.sendView("Map View",context);
		String filename;
		File file = new File(FileManager.getPdfFilePath(SettingManager.getSelectSocietyNo(context),context)); //指定したフォルダにファイルがあるか
		if(!file.exists()){ //なかったら、つくる。
			file.mkdirs();
		}

		if(type==0){
			filename="p1.pdf";
			switch(id){
			case 0:filename ="p1.pdf";
			break;
			case 1:filename ="p2.pdf";
			break;
			case 2:filename ="p3.pdf";
			break;
			case 3:filename ="p4.pdf";
			break;
			case 4:filename ="p5.pdf";
			break;
			case 5:filename ="p6.pdf";
			break;
			case 6:filename ="p7.pdf";
			break;
			default:
			break;
			}
		}else{
			filename="Venue.pdf";
			switch(id){
			case 0:filename ="Venue.pdf";
			break;
			case 1:filename ="Exhibition.pdf";
			break;
			default:
			break;
			}
		}
		String titleStr;
		if(LanguageManager.getLanguage(context)==LanguageManager.LANGUAGE_JP)	{
			titleStr = context.getString(R.string.TITLE_MAP);
		}else{
			titleStr = context.getString(R.string.TITLE_MAP_EN);
		}
		Intent intent = new Intent(context, PdfActivity.class);
		intent.putExtra("INTENT_TITLE", titleStr);
		intent.putExtra("FILE_NAME",filename);
		context.startActivity(intent);
	}

	public static void SponserPDF(Context context,Context thiscontext,int val){

		File file = new File(FileManager.getPdfFilePath(SettingManager.getSelectSocietyNo(context),context)); //指定したフォルダにファイルがあるか
		if(!file.exists()){ //なかったら、つくる。
			file.mkdirs();
		}

		// flag becomes 1 only in the English default branch; every other case starts its activity
		// inside the switch.
		int flag = 0;
		String filename="";

		// Built once for both languages; each seminar case adds its search number and title before
		// starting it.
		Intent svintent = new Intent(context,SearchSubListExpandAnimeActivity.class);
		// SEARCH_SESSION together with the search numbers below picks a specific seminar entry.
		svintent.putExtra("INTENT_SEARCH_TYPE", DatabaseManager.SEARCH_SESSION);
		svintent.putExtra("INTENT_CALENDAR", true);

		if(  LanguageManager.getLanguage(thiscontext)==LanguageManager.LANGUAGE_JP){
			Intent subintent = new Intent(context,AudienceActivity.class);
			// val 0 opens the hospitality image in AudienceActivity and 1 to 3 open seminar
			// entries; for any other val, Japanese starts AudienceActivity without extras, while
			// English falls through to the en_p1.pdf viewer below.
			switch(val){
			case 0:
				subintent.putExtra("FILE_NAME","hospitality.png");
				subintent.putExtra("INTENT_TYPE",0);
				subintent.putExtra("INTENT_ISAUDIENCE",1);
				subintent.putExtra("INTENT_TITLE", "ホスピタリティーブースのご案内");
				context.startActivity(subintent);
				break;

			case 1:
				 flag=0;
				 svintent.putExtra("INTENT_SEARCH_NO", 175);
				 svintent.putExtra("INTENT_TITLE_TEXT", "ランチョンセミナー3のご案内");
				 context.startActivity(svintent);
			     break;
			case 2:
				 flag=0;
			     svintent.putExtra("INTENT_SEARCH_NO", 177);

				 svintent.putExtra("INTENT_TITLE_TEXT", "ランチョンセミナー5のご案内");

				 context.startActivity(svintent);
				 break;
			case 3:
				 flag=0;
			     svintent.putExtra("INTENT_SEARCH_NO", 192);
				 svintent.putExtra("INTENT_TITLE_TEXT", "ランチョンセミナー20のご案内");
				 context.startActivity(svintent);
				 break;
			default:
				context.startActivity(subintent);
			    break;
			}
		}
		else{
			Intent subintent = new Intent(context,AudienceActivity.class);
			switch(val){
			case 0:
				subintent.putExtra("FILE_NAME","en_hospitality.png");
				subintent.putExtra("INTENT_TYPE",0);
				subintent.putExtra("INTENT_ISAUDIENCE",1);
				subintent.putExtra("INTENT_TITLE", "Hospitality Lounge");
				context.startActivity(subintent);
				break;
			case 1:
				flag=0;
				 svintent.putExtra("INTENT_SEARCH_NO", 175);
				 svintent.putExtra("INTENT_TITLE_TEXT", "Luncheon Seminar 3");
				 context.startActivity(svintent);
			     break;
			case 2:
				 flag=0;
				 svintent.putExtra("INTENT_SEARCH_NO", 177);

				 svintent.putExtra("INTENT_TITLE_TEXT", "Luncheon Seminar 5");

				 context.startActivity(svintent);
				 break;
			case 3:
				 flag=0;
				 svintent.putExtra("INTENT_SEARCH_NO", 192);

				 svintent.putExtra("INTENT_TITLE_TEXT", "Luncheon Seminar 20");
				 context.startActivity(svintent);
				 break;
			default:
				flag=1;
				filename="en_p1.pdf";
			    break;
			}
		}

		if(flag==1){
			String titleStr;
			if(LanguageManager.getLanguage(context)==LanguageManager.LANGUAGE_JP)	{
				titleStr = context.getString(R.string.TITLE_MAP);
			}else{
				titleStr = context.getString(R.string.TITLE_MAP_EN);
			}
			Intent intent = new Intent(context, PdfActivity.class);
			intent.putExtra("INTENT_TITLE", titleStr);
			intent.putExtra("FILE_NAME",filename);
			context.startActivity(intent);
		}
	}




	/**
	 * Builds and immediately shows a cancelable dialog whose positive button opens the market
	 * details page for dialog_url, with the Japanese variant adding an hl=ja parameter; the
	 * negative button only dismisses it. thiscontext hosts the dialog, so it must be able to show
	 * one, such as an Activity.
	 */
	public static AlertDialog NoPDF(Context context,final Context thiscontext){
		// Declared final because the anonymous click listener captures it.
		final String dialog_url;
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(thiscontext);
		String Message;
		String btn;
		String can;
		if(LanguageManager.getLanguage(context)==LanguageManager.LANGUAGE_JP)	{
			Message = context.getString(R.string.MASSAGE_NO_PDF);
			btn = context.getString(R.string.INSTALL_NO_PDF);
			can = context.getString(R.string.BTN_CANCEL);
			dialog_url="com.adobe.reader&hl=ja";
		}else{
			Message = context.getString(R.string.MASSAGE_NO_PDF_EN);
			btn = context.getString(R.string.INSTALL_NO_PDF_EN);
			can = context.getString(R.string.BTN_CANCEL_EN);
			dialog_url="com.adobe.reader";
		}

			// AppStoreへ誘導する場合
		alertDlg.setMessage(Message);
		alertDlg.setPositiveButton(btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					// OK ボタンクリック処理
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+dialog_url));
				thiscontext.startActivity(intent);
			}
		});
		alertDlg.setNegativeButton(can, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel ボタンクリック処理
			}
		});
		alertDlg.setCancelable(true);
		return alertDlg.show();
	}



}
