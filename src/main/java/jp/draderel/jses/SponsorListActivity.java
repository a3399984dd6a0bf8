/*
 * Shows a fixed list of four sponsor entries in Japanese or English, chosen by the stored
 * language, and opens the matching PDF through IntentMap when a row is clicked or selected. Only
 * the row position is passed on, so the order of the add calls decides which document each title
 * opens.
 */
package jp.draderel.jses;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.telvivio.android.customui.DOLActivity;
import jp.co.telvivio.android.customui.TabBarHelper;
import jp.co.telvivio.endoscopic.society.logic.IntentMap;
import jp.co.telvivio.endoscopic.society.logic.LanguageManager;

//--------------------------------------------------------------------------//
// クラス }{ SponsorListActivity
// 目的 }{ 協賛団体.
public class SponsorListActivity extends DOLActivity {
    private TabBarHelper mTabBarHelper = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int lang = LanguageManager.getLanguage(this.getBaseContext());

        // Any language other than LANGUAGE_JP gets the English layout, title and entries.
        if (lang == LanguageManager.LANGUAGE_JP) {
            this.setContentView(R.layout.sponsor_list);
        } else {
            this.setContentView(R.layout.sponsor_list_en);
        }

        //タイトルテキストの設定
        TextView label  = (TextView) findViewById(R.id.title_bar);
        String titlestring = "";
        if (lang == LanguageManager.LANGUAGE_JP) {
            titlestring = this.getString(R.string.TITLE_SPONSOR);
        } else {
            titlestring = this.getString(R.string.TITLE_SPONSOR_EN);
        }
        label.setText(titlestring);

        //リスト作り
        ArrayAdapter<String> pdfList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        // Both language lists must keep the same length and order, since a position from 0 to 3 is
        // all IntentMap receives.
        if (lang == LanguageManager.LANGUAGE_JP) {
            pdfList.add("ホスピタリティブースのご案内");
            pdfList.add("ランチョンセミナー3のご案内");
            pdfList.add("ランチョンセミナー5のご案内");
            pdfList.add("ランチョンセミナー20のご案内");
        } else {
            pdfList.add("Hospitality Lounge");
            pdfList.add("Luncheon Seminar 3");
            pdfList.add("Luncheon Seminar 5");
            pdfList.add("Luncheon Seminar 20");
        }



        //ListViewにセット
        ListView lv = (ListView) findViewById(R.id.pdfList);
        lv.setAdapter(pdfList);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                IntentMap.SponserPDF(SponsorListActivity.this,getApplicationContext(),position);
            }
        });

        // Selection events come from moving focus across rows, for example with a keypad, and open
        // the same PDF as a click on that row.
        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                IntentMap.SponserPDF(SponsorListActivity.this,getApplicationContext(),position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Records this screen in a static field of TopActivity and builds a new tab bar helper on
        // every start, not just the first.
        TopActivity.mActivetiyName = "Sponsor";
        mTabBarHelper = new TabBarHelper(this);
    }
}
