/*
 * Lists meeting participants from a Map handed in through bindData. The "deviceStatusList" array
 * supplies one row per entry, and the optional "mainImage" object marks the main-venue device.
 * Each row shows the name, a mute icon chosen from muteStatus, a role label when the device's
 * externalUserId equals the param's createdBy, and a main-venue label when the device id matches
 * the mainImage id. Tap handlers are attached only when the stored userId equals createdBy. Taps
 * go to OnItemClickListener with the row's adapter position.
 */
package com.h3c.zhdj.app.xy;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ainemo.sdk.otf.Roster;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.h3c.zhdj.app.R;
import com.h3c.zhdj.app.utils.GlobalData;
import com.h3c.zhdj.app.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

    private OnItemClickListener mOnItemClickListener;
    private Map rosters = new HashMap();
    /**
     * Starts empty, so the list shows zero rows before bindData. It becomes null if a bound map
     * lacks the key, and every reader treats null as an empty list.
     */
    private JSONArray deviceStatusList = new JSONArray();
    /**
     * Replaced only when a bound map contains "mainImage", so a map without it keeps the previous
     * main-venue marker.
     */
    private JSONObject mainImageInfo = new JSONObject();
    /**
     * Used only to read the stored userId for the owner check.
     */
    private Activity mActivity;

    public MyAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setOnItemClickLitener(OnItemClickListener onItemClickLitener) {
        this.mOnItemClickListener = onItemClickLitener;
    }

    @Nonnull
    @Override
    public MyAdapter.MyHolder onCreateViewHolder(@Nonnull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_person, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int position) {
        if (deviceStatusList != null) {
            myHolder.bindData((JSONObject) deviceStatusList.get(position));
        }

    }

    @Override
    public int getItemCount() {
        if (deviceStatusList != null) {
            return deviceStatusList.size();
        }
        return 0;
    }

    public JSONObject getData(int pos) {
        if (deviceStatusList != null) {
            return (JSONObject) deviceStatusList.get(pos);
        }
        return null;
    }

    /**
     * Returns the adapter's own object, not a copy, so changes to it show up on the next rebind.
     */
    public JSONObject getMainImageData() {
        return mainImageInfo;
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView personName;
        private TextView personRole;
        private TextView personMainImage;
        private ImageView mutePerson;
        private ImageView controlMore;
        private LinearLayout mutePersonLayout;
        private LinearLayout controlMoreLayout;

        MyHolder(View view) {
            super(view);
            personName = view.findViewById(R.id.person_name);
            personRole = view.findViewById(R.id.person_role);
            personMainImage = view.findViewById(R.id.person_main_image);
            mutePerson = view.findViewById(R.id.mute_person);
            controlMore = view.findViewById(R.id.control_more);
            mutePersonLayout = view.findViewById(R.id.mute_person_layout);
            controlMoreLayout = view.findViewById(R.id.control_more_layout);
            if (getAdapterPosition() == 0) {
                personRole.setVisibility(View.VISIBLE);
            }
            // The owner check compares createdBy with the stored userId, which defaults to "".
            // Owners get handlers on the mute and more icons and their layouts. Other users see
            // the mute icon without a handler and have the more layout hidden.
            if(GlobalData.getInstance().getParam().getCreatedBy().equals(SharedPrefUtils.getParam(mActivity, "userId", ""))){
                mutePerson.setOnClickListener(this);
                controlMore.setOnClickListener(this);
                mutePersonLayout.setOnClickListener(this);
                controlMoreLayout.setOnClickListener(this);
            }else{
                controlMoreLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while no listener is set. getAdapterPosition returns NO_POSITION
            // (-1) for a row that is being removed.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        public void bindData(JSONObject jsonObject) {
            personName.setText(jsonObject.get("name").toString());
            //设置静音状态图标
            if(jsonObject.get("muteStatus").toString().equals("1")){
                mutePerson.setImageResource(R.mipmap.icon_mute);
            }else{
                mutePerson.setImageResource(R.mipmap.icon_unmute);
            }
            //判断人员角色
            JSONObject device = (JSONObject) jsonObject.get("device");
            // Stays "" when the device or its externalUserId is missing, so the role label then
            // appears only if createdBy is also "".
            String externalUserId = "";
            if(device != null && device.containsKey("externalUserId") && device.get("externalUserId") != null){
                externalUserId = device.get("externalUserId").toString();
            }
            if(GlobalData.getInstance().getParam().getCreatedBy().equals(externalUserId)){
                personRole.setVisibility(View.VISIBLE);
            }else{
                personRole.setVisibility(View.GONE);
            }
            //设置主会场
            String mainImageDeviceId = "";
            if(mainImageInfo != null && mainImageInfo.getString("id") != null){
                mainImageDeviceId = mainImageInfo.getString("id");
            }
            String deviceId= "";
            if(device != null && device.containsKey("id") && device.get("id") != null){
                deviceId = device.get("id").toString();
            }
            // The emptiness check stops a row without a device id from matching when mainImage has
            // no id, where both sides would be "".
            if(mainImageDeviceId.equals(deviceId) && !TextUtils.isEmpty(deviceId)){
                personMainImage.setVisibility(View.VISIBLE);
            }else{
                personMainImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps in the whole data set and redraws every row. If the map has no "deviceStatusList", the
     * list becomes null and the adapter reports zero items.
     */
    public void bindData(Map rosters) {
        this.rosters = rosters;
        if (rosters.containsKey("mainImage")) {
            mainImageInfo = (JSONObject) rosters.get("mainImage");
        }
        deviceStatusList = (JSONArray) rosters.get("deviceStatusList");

        notifyDataSetChanged();

    }

    public void addRoster(Roster roster) {
    }

    public void clear() {
    }

    /**
     * The view passed is whichever owner control was tapped, so the receiver can tell mute and
     * more apart by view id.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
