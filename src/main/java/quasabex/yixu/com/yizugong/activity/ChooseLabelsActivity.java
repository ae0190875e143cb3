/*
 * Shows the feature labels held by the application-wide LabelsNetwork as a multi-choice list,
 * ticks the ones named in the "Labels" extra and returns the selection. obtainData uses the cached
 * labels when there are any. Otherwise it registers a listener, shows a progress dialog and asks
 * LabelsNetwork to update, and fills the list when the listener reports 1 with a non-empty result.
 * The done button joins the selected names twice, comma-separated under "LabelseText" and
 * pipe-separated under "Labels", the same format setData splits when it ticks the previous
 * choices.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.LabelsChoiceAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.base.MyApplication;
import quasabex.yixu.com.yizugong.bean.FeatureBean;
import quasabex.yixu.com.yizugong.interfaces.LabelListenInterface;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.labels.LabelsNetwork;
import quasabex.yixu.com.yizugong.utility.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseLabelsActivity extends BaseActivity{

    ProgressDialog progressDialog;

    LabelsChoiceAdapter adapter;
    /**
     * Backing list shared with LabelsChoiceAdapter; the adapter toggles isSelected on these items
     * and the done button reads it back.
     */
    List<FeatureBean.FeatureData> lists = new ArrayList<>();

    LabelsNetwork labels;
    /**
     * Pipe-separated names of labels already chosen, for example "Wifi|Parking".
     */
    String function = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_choice);
        progressDialog = new ProgressDialog(this);
        Intent intent = getIntent();
        function = intent.getStringExtra("Labels");
        initTitle();
        initView();
        obtainData();
    }

    private void initTitle(){
        TextView tv_title= (TextView)findViewById(R.id.tv_title);
        tv_title.setText("选择特色");

        ImageButton image_return = (ImageButton)findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLabelsActivity.this.finish();
            }
        });
        Button btn_right = (Button)findViewById(R.id.btn_right);
        btn_right.setText("完成");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the list in order. If A and C are selected, labelsText becomes "A,C" and
                // labels becomes "A|C"; with nothing selected both stay empty. An empty labelsText
                // marks the first selected item.
                String labelsText = "";
                String labels = "";
                int len = lists.size();
                LogUtil.LogI(len + "---");
                for (int i=0;i<len;i++){
                    FeatureBean.FeatureData data = lists.get(i);
                    if (data.isSelected){
                        if (labelsText.equals("")){
                            labelsText = "" + data.Name;
                            labels = "" + data.Name;
                        }else{
                            labelsText = labelsText + "," + data.Name;
                            labels = labels + "|" + data.Name;
                        }
                    }
                }
                LogUtil.LogI(labels);
                LogUtil.LogI(labelsText);
                Intent intent = getIntent();
                intent.putExtra("LabelseText", labelsText);
                intent.putExtra("Labels", labels);
                // Returns the launching intent, with both strings added, under LABELS_CODE.
                setResult(MyIntegerConfig.LABELS_CODE, intent);
                finish();
            }
        });
    }

    private void initView(){
        ListView lv_multiple_choice = (ListView)findViewById(R.id.lv_multiple_choice);
        adapter = new LabelsChoiceAdapter(lists, this);
        lv_multiple_choice.setAdapter(adapter);
    }

    private void obtainData(){
        labels = MyApplication.getLabelsNetwork();
        List<FeatureBean.FeatureData> datas = labels.getLabels();
        if (datas.size() > 0){
            setData(datas);
        }else{
            // The listener is registered only on a cache miss, and the dialog shown just below is
            // dismissed when it fires.
            labels.setOnLabelListen(new LabelListenInterface() {
                @Override
                public void onLabelListen(int what) {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // Codes other than 1 only dismiss the dialog, so the list stays empty.
                    if (what == 1){
                        List<FeatureBean.FeatureData> datas = labels.getLabels();
                        if (datas.size() > 0){
                            setData(datas);
                        }
                    }
                }
            });
            progressDialog.show();
            labels.upDataLabels(MyCityConfig.LABEL_TIME);
        }
    }

    /**
     * Rebuilds lists so it holds every label exactly once, setting isSelected on those whose name
     * appears among the chosen names. For function "B" and labels [A, B], the split gives ["B"]. A
     * fails the one comparison and is added because j is the last index. B matches, is marked
     * selected and is added.
     */
    private void setData(List<FeatureBean.FeatureData> datas){
        lists.clear();
        int len = datas.size();

        String[] chosenLabels = function.split("\\|");
        int chosenCount = chosenLabels.length;
        for (int i=0;i<len;i++){
            FeatureBean.FeatureData data = datas.get(i);
            // Reached with zero only when the split yields no elements, for example for "|", and
            // then every label is added unselected.
            if (chosenCount > 0) {
                for (int j=0;j<chosenCount;j++){
                    if (data.Name.equals(chosenLabels[j])){
                        data.isSelected = true;
                        lists.add(data);
                        break;
                    }else{
                        if( j == chosenCount -1){
                            lists.add(data);
                        }
                    }
                }
            }else{
                lists.add(data);
            }
        }
        // The adapter holds lists itself, so it only needs notifying after the rebuild.
        adapter.notifyDataSetChanged();
    }

}
