/*
 * Loads a bitmap through ImageManager on a background thread and, back on the UI thread, hands it
 * to the callback inside a DRResponseBean along with its URL. The position passed to execute
 * travels with the result and is compared with the position given at construction. The callback
 * fires only when the two match.
 */
package com.welnenia.zqzj.component.bitmap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;

public class AsyncLoadTask extends AsyncTask<Integer, Void, Pair<Integer,Bitmap>> {
    private static final String TAG="AsyncLoadTask";
    private DRRequestCallBack callBack;
    private  int position;
    private String url;

    public AsyncLoadTask(DRRequestCallBack callBack, int position, String url) {
        this.callBack = callBack;
        this.position = position;
        this.url = url;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Pair<Integer,Bitmap> doInBackground(Integer... params) {
        // The first execute argument is required; calling execute with no arguments makes
        // params[0] throw.
        int position = params[0];
        Bitmap bm = ImageManager.getInstance().getBitmap(url);
        return new Pair<>(position, bm);
    }

    @Override
    protected void onPostExecute(Pair<Integer, Bitmap> result) {
        if(result.first == position) {
            if(callBack != null) {
                DRResponseBean bean = new DRResponseBean();
                bean.setmBitmap(result.second);
                bean.setmBitmapUrl(url);
                callBack.onSuccess(bean);
            }
        }


    }
}
