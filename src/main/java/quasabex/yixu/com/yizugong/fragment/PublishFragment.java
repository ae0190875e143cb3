/*
 * Shows a fixed list of seven publishing options and sends each tap to the next screen. If no user
 * id is stored, every tap goes to login first. The id is read from the "user_config" preferences
 * when the view is built and again after login returns, and each click handler reads the field at
 * the moment of the click. Entry 0 opens the wanted-type screen directly. Entries 1 to 6 store
 * their position in houseTypeId and open a two-button dialog; publishType turns the chosen button
 * plus that position into the target activity and its extras.
 */
package quasabex.yixu.com.yizugong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.activity.ChooseEnterpriseActivity;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.MyHousingActivity;
import quasabex.yixu.com.yizugong.activity.PublishHoseBasicActivity;
import quasabex.yixu.com.yizugong.activity.PublishParkActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingTypeActivity;
import quasabex.yixu.com.yizugong.adapter.ReleasedAdapter;
import quasabex.yixu.com.yizugong.bean.MessageBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class PublishFragment extends Fragment{
    /**
     * Holds the list position of the last tapped entry, from 1 to 6. The dialog buttons read it
     * when pressed, so it is always set before the dialog is shown.
     */
    int houseTypeId = 1;
    /**
     * An empty value means the user is not logged in; both click handlers check it before
     * navigating anywhere.
     */
    String userId = "";
    /**
     * Created on the first tap of entries 1 to 6 and reused afterwards, so its two button
     * listeners are attached only once.
     */
    CustomDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_release,container,false);
        // Loads the stored id so the very first click already knows whether the user is logged in.
        setUserId();
        initView(v);
        return v;
    }

    private void initView(View v) {
        // Order matters because the list position doubles as the housing type id: entry 1 gives
        // HousingType 1, and the last entry, position 6, falls to the park branch in publishType.
        List<MessageBean> msgs = new ArrayList<>();
        msgs.add(new MessageBean("发布求租信息", "说明说明说明说明", R.drawable.wanted));
        msgs.add(new MessageBean("发布厂房", "说明说明说明说明", R.drawable.plant_01));
        msgs.add(new MessageBean("发布仓储", "说明说明说明说明", R.drawable.storage_01));
        msgs.add(new MessageBean("发布办公", "说明说明说明说明", R.drawable.office_01));
        msgs.add(new MessageBean("发布商铺", "说明说明说明说明", R.drawable.shop_01));
        msgs.add(new MessageBean("发布土地", "说明说明说明说明", R.drawable.land_01));
        msgs.add(new MessageBean("发布园区", "说明说明说明说明", R.drawable.garden_01));

        ListView lv_release = (ListView) v.findViewById(R.id.lv_release);
        lv_release.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(userId.equals("")){
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    // onActivityResult refreshes the id on the login result alone and ignores this
                    // request code. The tapped action is not repeated after login, so the user
                    // taps again.
                    startActivityForResult(loginIntent,1);
                }else {
                    if(position > 0){
                        houseTypeId = position;
                        if(dialog!=null){
                            dialog.show();
                        }else{
                            initDialog();
                            dialog.show();
                        }
                    }else if(position == 0){
                        Intent intent = new Intent(getActivity(), SolicitingTypeActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        ReleasedAdapter adapter = new ReleasedAdapter(msgs,getActivity());
        lv_release.setAdapter(adapter);
        TextView bt_my_release = (TextView)v.findViewById(R.id.bt_my_release);
        bt_my_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userId.equals("")){
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(loginIntent,1);
                }else{
                    Intent intent = new Intent(getActivity(),MyHousingActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == MyCityConfig.LOGING_CODE) {
            setUserId();
        }
    }

    private void setUserId() {
        SharedPreferences share = getActivity().getSharedPreferences("user_config", Activity.MODE_PRIVATE);
        // A missing key yields the empty string, which the click handlers treat as logged out.
        userId = share.getString("UserId","");

    }
    private void initDialog() {
        String title = "请选择发布方式";
        String right = "公司发布";
        String left = "个人发布";
        // The right button starts company publishing (type 0) and the other listener starts
        // personal publishing (type 1). Both dismiss the dialog after starting the next activity.
        dialog = new CustomDialog(getActivity());
        dialog.setCustomDialog(title,right,left);

        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishType(0);
                dialog.dismiss();
            }
        });

        dialog.setOnLifeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishType(1);
                dialog.dismiss();
            }
        });
    }

    /**
     * Type 1 with houseTypeId 1 to 5 opens the basic form with both extras; for example, position
     * 3 followed by the personal button sends HousingType 3 and PublishType 1. Type 0 opens
     * enterprise selection with only HousingType. Type 1 with houseTypeId 6 opens the park form
     * with PublishType 1 and no housing type.
     */
    private void publishType(int type) {
        Intent basicIntent=null;
        if(type == 1&&houseTypeId<6){
            basicIntent = new Intent(getActivity(), PublishHoseBasicActivity.class);
            basicIntent.putExtra("HousingType", houseTypeId);
            basicIntent.putExtra("PublishType", type);
            startActivity(basicIntent);
        }else if(type==0){
            basicIntent = new Intent(getActivity(), ChooseEnterpriseActivity.class);
            basicIntent.putExtra("HousingType", houseTypeId);
            startActivity(basicIntent);
        }else{
            Intent intent = new Intent(getActivity(), PublishParkActivity.class);
            intent.putExtra("PublishType", 1);
            startActivity(intent);
        }
    }
}
