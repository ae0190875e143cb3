package quasabex.yixu.com.yizugong.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.activity.AgentCertificationActivity;
import quasabex.yixu.com.yizugong.activity.AgentManageActivity;
import quasabex.yixu.com.yizugong.activity.ApplyWaitingActivity;
import quasabex.yixu.com.yizugong.activity.EnterpriseCertificaActivity;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.MyAppointActivity;
import quasabex.yixu.com.yizugong.activity.MyBalanceActivity;
import quasabex.yixu.com.yizugong.activity.MyChatMessageActivity;
import quasabex.yixu.com.yizugong.activity.MyCollectionActivity;
import quasabex.yixu.com.yizugong.activity.MyHousingActivity;
import quasabex.yixu.com.yizugong.activity.MyOrderActivity;
import quasabex.yixu.com.yizugong.activity.MySolicitingActivity;
import quasabex.yixu.com.yizugong.activity.MyTenderActivity;
import quasabex.yixu.com.yizugong.activity.PayRechargeActivity;
import quasabex.yixu.com.yizugong.activity.PayRecordActivity;
import quasabex.yixu.com.yizugong.activity.PayWithdrawalActivity;
import quasabex.yixu.com.yizugong.activity.SettingActivity;
import quasabex.yixu.com.yizugong.activity.UserInformationActivity;
import quasabex.yixu.com.yizugong.base.MyApplication;
import quasabex.yixu.com.yizugong.bean.ApplyBean;
import quasabex.yixu.com.yizugong.bean.NumBean;
import quasabex.yixu.com.yizugong.bean.USerDataBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

public class MineFragment extends Fragment implements View.OnClickListener {
    View v;
    TextView tv_mine_refresh;
    TextView tv_mine_hint;
    RelativeLayout rl_shelter;
    ProgressDialog progressDialog;
    private final int LOGIN_CODE = 1;
    private final int USER_INFE_CODE = 2;
    private final int SET_CODE = 3;
    private final int OTHER_CODE = 4;
    RelativeLayout rl_mine_info;
    TextView tv_user_agent;
    SimpleDraweeView iv_account;
    ImageView iv_user_level;
    TextView tv_user_integral;
    TextView tv_user_name;
    RelativeLayout rl_look_assets;
    Button bt_balance;
    Button bt_recharge;
    Button bt_withdraw;
    Button bt_reimburse;
    Button bt_issue;
    Button bt_bid;
    Button bt_wanted;
    Button bt_collect;
    TextView bt_information;
    TextView bt_order;
    Button bt_deal;
    Button bt_apply;
    ImageView iv_setting;
    USerDataBean.UserData ud;
    String userId;
    boolean toLogin = false;
    RelativeLayout rl_agent_manage;
    TextView tv_assets_num;
    TextView tv_message_num;
    TextView tv_appoint_num;
    String token;
    private final int NUM_CODE = 1111;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frg_mine, container, false);
        initView();
        setUserId();
        obtainUserData();
        obtainNum();
        return v;
    }
    private void obtainUserData(){
        if(userId.equals("")){
            toLogin();
        }else{
            int what=1;
            String AppUrl="https://api.landlord.example/api/User/Get?id="+userId;
            final String time= TimeUtil.getTime();
            progressDialog.show();
            MyApplication.getClient().dispatcher().cancelAll();
            OKHttpUtil.getUserHttp(AppUrl,handler,what,time,userId,token);
        }
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what=msg.what;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(what==1){
                String content=(String)msg.obj;
                Gson gson=new Gson();
                try{
                    USerDataBean udb=gson.fromJson(content,USerDataBean.class);
                    if(udb==null||!udb.Success) {
                        if (udb != null&&"Token_Invalid".equals(udb.Error)) {
                            toLogin();
                            ToastHandler.shortShowToast(getActivity(),udb.Message);
                        } else{
                            displayRefresh();
                            ToastHandler.shortShowToast(getActivity(), "" + udb.Message);
                        }
                    }else {
                        ud = udb.Data;
                        if (ud != null) {
                            setData();
                        }
                    }
                }catch (Exception e){
                }
            }else if(what==0){
                displayRefresh();
            }else if(what==3){
                String content=(String)msg.obj;
                applyEvent(content);
            }else if(what==5){
                String content=(String)msg.obj;
                setNum(content);
            }
        }
    };
    private void displayRefresh(){
        ToastHandler.shortShowToast(getActivity(), "请检查网络");
        tv_mine_hint.setText("没有网络,请检查网络后点击按钮刷新界面");
        tv_mine_refresh.setText("点击刷新");
        rl_shelter.setVisibility(View.VISIBLE);
        tv_mine_refresh.setVisibility(View.VISIBLE);
        tv_mine_hint.setVisibility(View.VISIBLE);
    }
    private void setData(){
        if(ud.Avatar!=null&&!ud.Avatar.equals("")){
            Uri uri=Uri.parse("http://file.landlord.example/upload/images/"+ud.Avatar);
            iv_account.setImageURI(uri);
            SharedPreferences share=getActivity().getSharedPreferences("user_config",Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=share.edit();
            edit.putString("Avatar",ud.Avatar);
            edit.commit();
        }else{
            Uri uri=Uri.parse("res:///2130837584");
            iv_account.setImageURI(uri);
        }
        if(ud.Realname!=null&&!ud.Realname.equals("")){
            tv_user_name.setText(ud.Realname);
        }else{
            tv_user_name.setText(""+ud.Username);
        }
        tv_user_integral.setText("积分： "+ud.PointsTimes);
        if(ud.UserType<2) {
            //普通用户
            tv_user_agent.setVisibility(View.GONE);
            rl_agent_manage.setVisibility(View.GONE);
            bt_apply.setVisibility(View.VISIBLE);
            bt_apply.setText("申请经纪人");
        }else if(ud.UserType==2){
            tv_user_agent.setVisibility(View.VISIBLE);
            rl_agent_manage.setVisibility(View.VISIBLE);
            bt_apply.setVisibility(View.VISIBLE);
            bt_apply.setText("申请企业");
        }else if(ud.UserType==3){
            rl_agent_manage.setVisibility(View.VISIBLE);
            tv_user_agent.setVisibility(View.VISIBLE);
            bt_apply.setVisibility(View.INVISIBLE);
            bt_apply.setText("申请企业");
        }else if(ud.UserType==5){
            rl_agent_manage.setVisibility(View.VISIBLE);
            bt_apply.setVisibility(View.INVISIBLE);
        }
        allowClick();
    }
    private void allowClick(){
        rl_shelter.setVisibility(View.GONE);
        tv_mine_refresh.setVisibility(View.GONE);
        tv_mine_hint.setVisibility(View.GONE);
        rl_look_assets.setClickable(true);
        bt_balance.setClickable(true);
        bt_recharge.setClickable(true);
        bt_withdraw.setClickable(true);
        bt_reimburse.setClickable(true);
        bt_issue.setClickable(true);
        bt_bid.setClickable(true);
        bt_wanted.setClickable(true);
        bt_collect.setClickable(true);
        bt_information.setClickable(true);
        bt_order.setClickable(true);
        bt_deal.setClickable(true);
        bt_apply.setClickable(true);
        iv_setting.setClickable(true);
        rl_mine_info.setVisibility(View.VISIBLE);
    }
    private void stopClick(){
        rl_shelter.setVisibility(View.VISIBLE);
        rl_look_assets.setClickable(false);
        bt_balance.setClickable(false);
        bt_recharge.setClickable(false);
        bt_withdraw.setClickable(false);
        bt_reimburse.setClickable(false);
        bt_issue.setClickable(false);
        bt_bid.setClickable(false);
        bt_wanted.setClickable(false);
        bt_collect.setClickable(false);
        bt_information.setClickable(false);
        bt_order.setClickable(false);
        bt_deal.setClickable(false);
        bt_apply.setClickable(false);
        iv_setting.setClickable(false);
        rl_mine_info.setVisibility(View.GONE);
    }
    private void initView(){
        rl_shelter=(RelativeLayout)v.findViewById(R.id.rl_shelter);
        tv_mine_refresh=(TextView)v.findViewById(R.id.tv_mine_refresh);
        tv_mine_refresh.setOnClickListener(this);
        tv_mine_hint=(TextView)v.findViewById(R.id.tv_mine_hint);
        progressDialog = new ProgressDialog(getActivity());
        ViewStub stub_usur=(ViewStub)v.findViewById(R.id.stud_logged);
        if(stub_usur!=null){
            stub_usur.inflate();
        }
        Button bt_account_manage=(Button)v.findViewById(R.id.bt_account_manage);
        bt_account_manage.setOnClickListener(this);
        rl_mine_info=(RelativeLayout)v.findViewById(R.id.rl_mine_info);
        rl_mine_info.setVisibility(View.GONE);
        tv_user_agent=(TextView)v.findViewById(R.id.tv_user_agent);
        tv_user_agent.setVisibility(View.GONE);
        iv_account=(SimpleDraweeView)v.findViewById(R.id.iv_account);
        iv_user_level=(ImageView)v.findViewById(R.id.iv_user_level);
        tv_user_integral=(TextView)v.findViewById(R.id.tv_user_integral);
        tv_user_name=(TextView)v.findViewById(R.id.tv_user_name);
        rl_look_assets=(RelativeLayout)v.findViewById(R.id.rl_look_assets);
        bt_balance=(Button)v.findViewById(R.id.bt_balance);
        bt_recharge=(Button)v.findViewById(R.id.bt_recharge);
        bt_withdraw=(Button)v.findViewById(R.id.bt_withdraw);
        bt_reimburse=(Button)v.findViewById(R.id.bt_reimburse);
        bt_issue=(Button)v.findViewById(R.id.bt_issue);
        bt_bid=(Button)v.findViewById(R.id.bt_bid);
        bt_wanted=(Button)v.findViewById(R.id.bt_wanted);
        bt_collect=(Button)v.findViewById(R.id.bt_collect);
        bt_information=(TextView)v.findViewById(R.id.bt_information);
        bt_order=(TextView)v.findViewById(R.id.bt_order);
        bt_deal=(Button)v.findViewById(R.id.bt_deal);
        bt_apply=(Button)v.findViewById(R.id.bt_apply);
        iv_setting=(ImageView)v.findViewById(R.id.iv_setting);
        rl_look_assets.setOnClickListener(this);
        bt_balance.setOnClickListener(this);
        bt_recharge.setOnClickListener(this);
        bt_withdraw.setOnClickListener(this);
        bt_reimburse.setOnClickListener(this);
        bt_issue.setOnClickListener(this);
        bt_bid.setOnClickListener(this);
        bt_wanted.setOnClickListener(this);
        bt_collect.setOnClickListener(this);
        bt_information.setOnClickListener(this);
        bt_order.setOnClickListener(this);
        bt_deal.setOnClickListener(this);
        bt_apply.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        rl_agent_manage=(RelativeLayout)v.findViewById(R.id.rl_agent_manage);
        tv_assets_num=(TextView)v.findViewById(R.id.tv_assets_num);
        tv_message_num=(TextView)v.findViewById(R.id.tv_message_num);
        tv_appoint_num=(TextView)v.findViewById(R.id.tv_appoint_num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_setting:
                Intent intentSet=new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intentSet,SET_CODE);
                break;
            case R.id.bt_account_manage:
                Intent intentUserInf=new Intent(getActivity(), UserInformationActivity.class);
                if(ud.Realname!=null){
                    intentUserInf.putExtra("userName",ud.Realname);
                }else{
                    intentUserInf.putExtra("userName","");
                }
                intentUserInf.putExtra("birthDay",ud.Birthday);
                intentUserInf.putExtra("gender",ud.Gender);
                intentUserInf.putExtra("cityCode",ud.CityId);
                intentUserInf.putExtra("Avatar",ud.Avatar);
                intentUserInf.putExtra("PhoneNum",ud.Mobile);
                startActivityForResult(intentUserInf,USER_INFE_CODE);
                break;
            case R.id.bt_apply:
                if(ud.UserType==1||ud.UserType==2) {
                    obtainApplyState();
                }else if(ud.UserType==3){
                    ToastHandler.shortShowToast(getActivity(),"亲,你已经是官方经纪人了，无法再认证企业");
                }
                break;
            case R.id.bt_deal:
                Intent intentOrder=new Intent(getActivity(),MyOrderActivity.class);
                startActivity(intentOrder);
                break;
            case R.id.bt_order:
                Intent intentAppoint=new Intent(getActivity(),MyAppointActivity.class);
                startActivityForResult(intentAppoint,NUM_CODE);
                break;
            case R.id.bt_information:
                Intent intentMessage=new Intent(getActivity(), MyChatMessageActivity.class);
                startActivityForResult(intentMessage,NUM_CODE);
                break;
            case R.id.bt_collect:
                Intent intentCollection=new Intent(getActivity(),MyCollectionActivity.class);
                startActivity(intentCollection);
                break;
            case R.id.bt_wanted:
                Intent intentSolicting=new Intent(getActivity(),MySolicitingActivity.class);
                startActivity(intentSolicting);
                break;
            case R.id.bt_bid:
                Intent intentTender=new Intent(getActivity(),MyTenderActivity.class);
                startActivity(intentTender);
                break;
            case R.id.bt_issue:
                Intent houseIntent=new Intent(getActivity(),MyHousingActivity.class);
                startActivity(houseIntent);
                break;
            case R.id.bt_reimburse:
                Intent intentRecord=new Intent(getActivity(),PayRecordActivity.class);
                startActivity(intentRecord);
                break;
            case R.id.bt_balance:
                Intent intentBalance=new Intent(getActivity(),MyBalanceActivity.class);
                startActivity(intentBalance);
                break;
            case R.id.rl_look_assets:
                Intent intentAgent=new Intent(getActivity(), AgentManageActivity.class);
                startActivityForResult(intentAgent,NUM_CODE);
                break;
            case R.id.tv_mine_refresh:
                if(toLogin){
                    toLogin=false;
                    toLogin();
                }else {
                    obtainUserData();
                    obtainNum();
                }
                break;
            case R.id.bt_recharge:
                Intent intentRecharge=new Intent(getActivity(),PayRechargeActivity.class);
                startActivityForResult(intentRecharge,OTHER_CODE);
                break;
            case R.id.bt_withdraw:
                Intent intentWithdrawal=new Intent(getActivity(),PayWithdrawalActivity.class);
                startActivityForResult(intentWithdrawal,OTHER_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==LOGIN_CODE&&resultCode==MyCityConfig.LOGING_CODE){
            tv_mine_refresh.setVisibility(View.GONE);
            tv_mine_hint.setVisibility(View.GONE);
            setUserId();
            obtainUserData();
            obtainNum();
            stopClick();
        }else if(requestCode== USER_INFE_CODE&&resultCode==MyCityConfig.USER_INFO){
            obtainUserData();
            stopClick();
        }else if(requestCode==SET_CODE&&resultCode==MyCityConfig.SETING_CODE){
            setUserId();
            obtainUserData();
            stopClick();
        }else if(requestCode==LOGIN_CODE){
            toLogin=true;
            tv_mine_refresh.setText("请先登录");
            tv_mine_refresh.setVisibility(View.VISIBLE);
        }else if(resultCode==100022){
            obtainNum();
        }
        if(requestCode==NUM_CODE){
            obtainNum();
        }
    }
    private void toLogin() {
        Intent intent=new Intent(getActivity(),LoginActivity.class);
        startActivityForResult(intent,LOGIN_CODE);
        ToastHandler.shortShowToast(getActivity(),"请先登录");
    }
    private void setUserId(){
        SharedPreferences share=getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
        userId=share.getString("UserId", "");
        token=share.getString("Token", "");
    }
    private void obtainApplyState(){
        String AppUrl="https://api.landlord.example/api/User/GetApplyInfo";
        String time=TimeUtil.getTime();
        int what=3;
        OKHttpUtil.getUserHttp(AppUrl,handler,what,time,userId,token);
    }
    private void applyEvent(String content){
        try{
            Gson gson=new Gson();
            ApplyBean ab=gson.fromJson(content,ApplyBean.class);
            if(ab.Success){
                ApplyBean.ApplyData data=ab.Data;
                if(data==null){
                    ToastHandler.shortShowToast(getActivity(),""+ab.Message);
                }else{
                    if(data.AgentId==0&&data.AgentState==0){
                        Intent certificationIntent=new Intent(getActivity(),AgentCertificationActivity.class);
                        certificationIntent.putExtra("State",0);
                        certificationIntent.putExtra("Avatar",ud.Avatar);
                        certificationIntent.putExtra("gender",ud.Gender);
                        certificationIntent.putExtra("NAME",ud.Realname);
                        startActivityForResult(certificationIntent,OTHER_CODE);
                    }else if(data.AgentId!=0&&(data.AgentState==1||data.AgentState==3)){
                        Intent intent=new Intent(getActivity(), ApplyWaitingActivity.class);
                        intent.putExtra("Type",1);
                        intent.putExtra("State",data.AgentState);
                        if(data.RejectReason==null){
                            intent.putExtra("Reason","");
                        }else{
                            intent.putExtra("Reason", data.RejectReason);
                        }
                        intent.putExtra("NAME",""+data.AgentName);
                        startActivity(intent);
                    }else if(data.AgentState==2&&data.EnterpriseId==0){
                        if(ud.UserType!=2){
                            tv_user_agent.setVisibility(View.VISIBLE);
                            rl_agent_manage.setVisibility(View.VISIBLE);
                            bt_apply.setText("申请企业");
                        }
                        Intent certificationIntent=new Intent(getActivity(),EnterpriseCertificaActivity.class);
                        certificationIntent.putExtra("State","0");
                        startActivityForResult(certificationIntent,OTHER_CODE);
                    }else if(data.AgentState==2&&(data.EnterpriseState==1||data.EnterpriseState==3)){
                        Intent intent=new Intent(getActivity(), ApplyWaitingActivity.class);
                        intent.putExtra("Type",2);
                        intent.putExtra("State",data.EnterpriseState);
                        if(data.EnterpriseReason==null){
                            intent.putExtra("Reason","");
                        }else{
                            intent.putExtra("Reason", data.EnterpriseReason);
                        }
                        intent.putExtra("NAME",""+data.EnterpriseName);
                        startActivity(intent);
                    }else if(data.AgentState==2&&data.EnterpriseState==2){
                        ToastHandler.shortShowToast(getActivity(),"亲，你已经认证完企业了不需要再认证了");
                        bt_apply.setVisibility(View.INVISIBLE);
                        tv_user_agent.setVisibility(View.GONE);
                    }
                }
            }else{
                if("Token_Invalid".equals(ab.Error)){
                    toLogin();
                }else {
                    ToastHandler.shortShowToast(getActivity(), "" + ab.Message);
                }
            }
        }catch (Exception e){

        }
    }
    private void obtainNum(){
        String AppUrl="https://api.landlord.example/api/Message/GetUntreatedNum";
        String time=TimeUtil.getTime();
        int what=5;
        OKHttpUtil.getUserHttp(AppUrl,handler,what,time,userId,token);
    }
    private void setNum(String content){
        Gson gson=new Gson();
        try{
            NumBean nub=gson.fromJson(content,NumBean.class);
            if(nub.Success){
                NumBean.NumData data=nub.Data;
                if(data.MsgNum>0&&data.MsgNum<100){
                    tv_message_num.setText(""+data.MsgNum);
                    tv_message_num.setVisibility(View.VISIBLE);
                }else if(data.MsgNum>99){
                    tv_message_num.setText("99+");
                    tv_message_num.setVisibility(View.VISIBLE);
                }else{
                    tv_message_num.setVisibility(View.GONE);
                }
                if(data.HouseNum>0&&data.HouseNum<100){
                    tv_assets_num.setText(""+data.HouseNum);
                    tv_assets_num.setVisibility(View.VISIBLE);
                }else if(data.HouseNum>99){
                    tv_assets_num.setText("99+");
                    tv_assets_num.setVisibility(View.VISIBLE);
                }else{
                    tv_assets_num.setVisibility(View.GONE);
                }
                if(data.HseeNum>0&&data.HseeNum<100){
                    tv_appoint_num.setText(""+data.HseeNum);
                    tv_appoint_num.setVisibility(View.VISIBLE);
                }else if(data.HseeNum>99){
                    tv_appoint_num.setText("99+");
                    tv_appoint_num.setVisibility(View.VISIBLE);
                }else{
                    tv_appoint_num.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){

        }
    }
}
