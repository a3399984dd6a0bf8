/*
 * Base for splash screens: onCreate starts SplashTask, which runs the subclass's onTask off the UI
 * thread and then passes its result to onFinished on the UI thread. A false result, or any result
 * after the back key was pressed, reaches onFinished as false and then opens an error dialog whose
 * button or back key finishes the activity. Subclasses supply the work and the reaction to its
 * outcome.
 */
package jp.draderel.jses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.telvivio.android.debug.LogActivity;

//--------------------------------------------------------------------------//
// クラス }{ SplashActivity
// 目的 }{ スプラッシュアクティビティクラス定義.
public abstract class SplashActivity extends LogActivity {
    public class SplashTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Written by the back key handler and read in onPostExecute, both on the UI thread.
         */
        private boolean mCanceled = false;

        public void setCancel() {
            this.mCanceled = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return onTask();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A back press does not stop onTask; it only turns whatever onTask returns into a
            // failure.
            if (this.mCanceled) {
                result = false;
            }
            onFinished(result);

            if (!result) {
                // 開始に失敗しました.
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);

                builder.setTitle(getString(R.string.START_ERROR_TITLE));
                builder.setMessage(getString(R.string.START_ERROR_MESSAGE));

                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                // Back on the dialog also finishes the activity; returning false leaves the key to
                // the dialog's own handling.
                DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            finish();
                        }
                        return false;
                    }
                };

                builder.setPositiveButton(getString(R.string.BTN_OK), okListener).setOnKeyListener(keyListener).create();
                builder.show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    //クラス変数
    private SplashTask mTask = null;

    //オーバーライド
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.splash);
        this.mTask = new SplashTask();
        this.mTask.execute();
    }

    @Override
    protected void onDestroy() {
        // A task still running ends without reaching this screen once it is gone.
        if (this.mTask != null) {
            this.mTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen stays until the task ends; the press only marks the
        // result as failed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.mTask != null) {
                this.mTask.setCancel();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //子クラス実装.
    protected abstract boolean onTask();

    protected abstract void onFinished(boolean result);

    protected abstract void onCanceled();
}
