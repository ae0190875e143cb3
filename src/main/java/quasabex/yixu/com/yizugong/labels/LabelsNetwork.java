/*
 * Fetches new labels from a web service and caches them through LabelDBManager, using one shared
 * instance per process. upDataLabels builds a date-filtered request and hands it to OKHttpUtil
 * together with the handler and a what code, and the handler expects the reply as a Message whose
 * what selects the outcome. A successful, non-empty reply replaces the stored labels and the
 * registered listener is told 1; a failure tells it 0. getLabels reads only the local cache.
 */
package quasabex.yixu.com.yizugong.labels;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import quasabex.yixu.com.yizugong.bean.FeatureBean;
import quasabex.yixu.com.yizugong.interfaces.LabelListenInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LabelsNetwork {
    private static LabelsNetwork labelsNetwork;
    Context context;
    LabelDBManager dbManager;
    LabelListenInterface onLabelListen;

    public void setOnLabelListen(LabelListenInterface onLabelListen) {
        this.onLabelListen = onLabelListen;
    }

    private LabelsNetwork(Context context) {
        this.context = context;
        dbManager =new LabelDBManager(context);
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static LabelsNetwork getLabelsNetwork(Context context) {
        if (labelsNetwork == null) {
            labelsNetwork = new LabelsNetwork(context);
        }
        return labelsNetwork;
    }
    /**
     * Uses the CreateTime of the first stored row as the date filter, falling back to the fixed
     * default when the cache is empty.
     */
    public void upDataLabels(){
        String time = "2015-09-01 12:00:00";
        List<FeatureBean.FeatureData> datas = dbManager.getLabels();
        if(datas !=null&& datas.size()>0)
            time =datas.get(0).CreateTime;
        upDataLabels(time);
    }

    public void upDataLabels(String time) {
        String timestamp = TimeUtil.getTime();
        String url = "https://api.rental.example/api/Mobile/GetNewLabels?date="+time;
        int what = 1;
        OKHttpUtil.getHttp(url, handler, what, timestamp);
    }

    public List<FeatureBean.FeatureData> getLabels() {
        List<FeatureBean.FeatureData> featureDatas =new ArrayList<>();
        List<FeatureBean.FeatureData> datas =dbManager.getLabels();
        if(datas !=null&& datas.size()>0){
            featureDatas.addAll(datas);
        }
        return featureDatas;
    }

    // 0: request failed, 1: label data received
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any what other than 0 or 1 is ignored.
            int what = msg.what;
            String content = (String) msg.obj;
            switch (what) {
                case 0:
                    if(onLabelListen!=null){
                        onLabelListen.onLabelListen(0);
                    }
                    break;
                case 1:
                    setLabelsData(content);
                    break;
            }
        }
    };


    /**
     * Any parse error or exception from storing is caught and no listener call is made; a reply
     * with Success false or no items reports 0 and leaves the cache untouched.
     */
    private void setLabelsData(String content) {
        Gson gson = new Gson();
        try {
            FeatureBean bean = gson.fromJson(content, FeatureBean.class);
            if (bean.Success) {
                List<FeatureBean.FeatureData> lists = bean.Data;
                if (lists != null && lists.size() > 0) {
                    dbManager.add(lists);
                    if(onLabelListen!=null){
                        onLabelListen.onLabelListen(1);
                    }
                    return;
                }
            }
            if(onLabelListen!=null){
                onLabelListen.onLabelListen(0);
            }
        } catch (Exception e) {
        }

    }
}
