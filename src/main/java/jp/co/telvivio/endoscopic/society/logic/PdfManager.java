/*
 * Opens a PDF from the selected society's PDF folder in an external viewer app through a content
 * URI.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * ダウンロード済みのPDFをPDF表示アプリで開く.
 */
public class PdfManager {

    /**
     * 学会のPDFフォルダのファイルを開く. 開けるアプリが無いときは ActivityNotFoundException を投げる.
     *
     * @param context  アプリケーションコンテキスト
     * @param activity 呼び出し元の画面
     * @param fileName PDFフォルダ内のファイル名
     */
    public static void showPdf(Context context, Activity activity, String fileName) {
        File file = new File(FileManager.getPdfFilePath(SettingManager.getSelectSocietyNo(context), context), fileName);
        // The authority is the package name plus .fileprovider and must match the provider
        // declared in the manifest. getUriForFile throws IllegalArgumentException for a file
        // outside the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Grants the viewer temporary read access to this URI; without this flag it could not open
        // the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
