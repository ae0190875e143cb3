/*
 * Lets the user tick any number of options from one list picked by the "Type" extra, and returns
 * the ticked ones to the caller. Type indexes both MyConfig.multipleName for the title and
 * MyConfig.multipleStr for the options. "Function" carries earlier picks as 1-based indexes joined
 * by "|", which initView uses to pre-tick rows. The lists field is filled once in initView and
 * handed to MultipleChoiceAdapter, and the done button reads the selected flags back from the same
 * objects.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.MultipleChoiceAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.MultipleChoiceData;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.utility.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选页面
 */

public class MultipleChoiceActivity extends BaseActivity {
    /**
     * Index into MyConfig.multipleName and multipleStr; 0 when the extra is absent.
     */
    int type;
    /**
     * Shared with the adapter; the done button reads the selection from these same objects.
     */
    List<MultipleChoiceData> lists = new ArrayList<>();
    String functionType="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_choice);

        Intent intent=getIntent();
        type = intent.getIntExtra("Type",0);
        // Null when the extra is absent; initView then leaves every row unticked.
        functionType = intent.getStringExtra("Function");

        initTitle();
        initView(type);
    }

    private void initTitle() {

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(MyConfig.multipleName[type]);

        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleChoiceActivity.this.finish();
            }
        });

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("完成");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds three strings in list order; e.g. rows 2 and 4 ticked, named A and B,
                // give "2|4", "A,B" and "A|B". With nothing ticked all three stay empty.
                String funtion="";
                String funtionName="";
                String pipedNames="";
                int len = lists.size();
                for (int i = 0; i < len; i++) {
                    MultipleChoiceData data=lists.get(i);
                    if (data.isSelected()){
                        // An empty funtion means nothing has been appended yet, so the first pick
                        // gets no separator.
                        if(funtion.equals("")){
                            funtion+=data.getIndex();
                            funtionName+=data.getNmae();
                            pipedNames+=data.getNmae();
                        }  else {
                            funtion+="|"+lists.get(i).getIndex();
                            funtionName+=","+data.getNmae();
                            pipedNames+="|"+data.getNmae();
                        }
                    }
                }
                // Results go back on the launching intent under "Funtion", "FuntionName" and
                // "Type", with MULTIPLE_CODE.
                Intent intent= getIntent();
                intent.putExtra("Funtion",funtion);
                intent.putExtra("FuntionName",funtionName);
                intent.putExtra("Type",pipedNames);
                setResult(MyConfig.MULTIPLE_CODE,intent);
                finish();
            }
        });
    }

    private void initView(int type) {

        // Row i shows contents[i] with index i+1, so indexes are 1-based, the same form the done
        // button writes.
        String[]contents=MyConfig.multipleStr[type];
        int len = contents.length;
        if (functionType!=null) {
            // split takes a regex, so the pipe is escaped to split on a literal "|".
            String cc = "\\|";
            String []chosenIndexes = functionType.split(cc);
            LogUtil.LogI(""+chosenIndexes.length);
            // j walks chosenIndexes in step with the rows and moves only on a match, so picks must
            // be in ascending order, as the done button writes them. For example, "2|4" ticks rows
            // 2 and 4, while an empty string splits into one empty entry and ticks nothing.
            int j = 0;
            for (int i = 0; i < len; i++) {
                if (j<chosenIndexes.length){
                    if(chosenIndexes[j].equals(""+(i+1))){
                        lists.add(new MultipleChoiceData(i+1, contents[i], true));
                        j++;
                    }else {
                        lists.add(new MultipleChoiceData(i+1, contents[i], false));
                    }
                }else {
                    lists.add(new MultipleChoiceData(i+1, contents[i], false));
                }

            }
        } else{
            for (int i = 0; i < len; i++) {
                lists.add(new MultipleChoiceData(i+1, contents[i], false));
            }
        }
        ListView lv_multiple_choice = (ListView) findViewById(R.id.lv_multiple_choice);

        MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(lists,MultipleChoiceActivity.this);
        lv_multiple_choice.setAdapter(adapter);
    }

}
