/*
 * Shows twelve buttons, six property categories in each of two groups, and turns a tap into the
 * launch of one of two activities. initView registers this fragment as the click listener on every
 * button. onClick maps each button id to a numeric category code and passes it to toHouse or
 * toSolliciting, which build and start the intent. Only toHouse checks for a saved city before
 * navigating.
 */
package quasabex.yixu.com.yizugong.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.activity.SellHousActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingActivity;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

/**
 * 房源邻近
 */

public class NearFragment extends Fragment implements View.OnClickListener{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. initView must run on this view before it is returned so the buttons
        // are wired when first shown.
        View v = inflater.inflate(R.layout.frg_near, container, false);
        initView(v);
        return v;
    }

    /**
     * Each button registered here also needs a matching case in onClick. findViewById returns null
     * for an id missing from frg_near, so the setOnClickListener call that follows would throw.
     */
    private void initView(View v){

        Button bt_house_factory = (Button) v.findViewById(R.id.bt_house_factory);
        bt_house_factory.setOnClickListener(this);
        Button bt_house_warehouse = (Button) v.findViewById(R.id.bt_house_warehouse);
        bt_house_warehouse.setOnClickListener(this);
        Button bt_house_shop = (Button) v.findViewById(R.id.bt_house_shop);
        bt_house_shop.setOnClickListener(this);
        Button bt_house_office = (Button) v.findViewById(R.id.bt_house_office);
        bt_house_office.setOnClickListener(this);
        Button bt_house_land = (Button) v.findViewById(R.id.bt_house_land);
        bt_house_land.setOnClickListener(this);
        Button bt_house_park = (Button) v.findViewById(R.id.bt_house_park);
        bt_house_park.setOnClickListener(this);


        Button bt_solliciting_factory = (Button) v.findViewById(R.id.bt_solliciting_factory);
        bt_solliciting_factory.setOnClickListener(this);
        Button bt_solliciting_warehouse = (Button) v.findViewById(R.id.bt_solliciting_warehouse);
        bt_solliciting_warehouse.setOnClickListener(this);
        Button bt_solliciting_shop = (Button) v.findViewById(R.id.bt_solliciting_shop);
        bt_solliciting_shop.setOnClickListener(this);
        Button bt_solliciting_office = (Button) v.findViewById(R.id.bt_solliciting_office);
        bt_solliciting_office.setOnClickListener(this);
        Button bt_solliciting_land = (Button) v.findViewById(R.id.bt_solliciting_land);
        bt_solliciting_land.setOnClickListener(this);
        Button bt_solliciting_park = (Button) v.findViewById(R.id.bt_solliciting_park);
        bt_solliciting_park.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Codes do not follow button order: shop sends 4 and office sends 3. Both groups use the
        // same numbering, so tapping the office button in either group passes 3 on.
        switch (v.getId()){
            case R.id.bt_house_factory:
                toHouse(1);//厂房
                break;
            case R.id.bt_house_warehouse:
                toHouse(2);//库房
                break;
            case R.id.bt_house_shop:
                toHouse(4);//商铺
                break;
            case R.id.bt_house_office:
                toHouse(3);//写字楼
                break;
            case R.id.bt_house_land:
                toHouse(5);//土地
                break;
            case R.id.bt_house_park:
                toHouse(6);//园区 楼宇
                break;

            case R.id.bt_solliciting_factory:
                toSolliciting(1);//厂房
                break;
            case R.id.bt_solliciting_warehouse:
                toSolliciting(2);//库房
                break;
            case R.id.bt_solliciting_shop:
                toSolliciting(4);//商铺
                break;
            case R.id.bt_solliciting_office:
                toSolliciting(3);//写字楼
                break;
            case R.id.bt_solliciting_land:
                toSolliciting(5);//土地
                break;
            case R.id.bt_solliciting_park:
                toSolliciting(6);//园区 楼宇
                break;
            // Any id not listed above is ignored.
            default:
                break;
        }
    }

    /**
     * The city is read from the "user_config" preferences and defaults to the empty string. A user
     * who never picked a city therefore gets the toast instead of the listing screen. State is
     * fixed at 2 for every launch from here, while HousingType carries the code chosen in onClick.
     */
    private void toHouse(int type){
        if(!getActivity().getSharedPreferences("user_config",Context.MODE_PRIVATE).getString("city","").equals("")){
            Intent intent = new Intent(getActivity(), SellHousActivity.class);
            intent.putExtra("HousingType", type);
            intent.putExtra("State", 2);
            startActivity(intent);
        }else{
            ToastHandler.shortShowToast(getActivity(),"请选择城市");
        }

    }

    /**
     * No saved city is required here. The code travels under the key "Type" rather than
     * "HousingType", and the intent is started through the host activity.
     */
    private void toSolliciting(int type){
        Intent intent = new Intent(getActivity(), SolicitingActivity.class);
        intent.putExtra("Type",type);
        getActivity().startActivity(intent);
    }
}
