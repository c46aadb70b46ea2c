/*
 * Feeds a list with one advertising carousel header followed by freight rows whose layout depends
 * on the identity string given to the constructor. getCount adds a slot for the header,
 * getItemViewType separates it from the rows, and getView shifts every row position down by one to
 * index list_goodsInfo. For "driver" each row shows a cargo listing with route, size, verification
 * badges and a grab button. For "ownerGoods" each row shows a vehicle listing with a call button.
 * Route names are resolved from city and area codes through the assets database, which is opened
 * per bind and closed before getView returns.
 */
package com.syvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvovik.activity.OrderDetailActivity;
import com.syvovik.activity.R;
import com.syvovik.db.ReadAssets;
import com.syvovik.entity.GoodsInfoEntity;
import com.syvovik.util.DButil;
import com.syvovik.util.KInitViewPagerActivityUtil;
import com.syvovik.util.MyUtil;
import com.syvovik.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/** 货源/车源 Adapter */
@SuppressWarnings("deprecation")
public class GoodsAdapter extends BaseAdapter {
    /**
     * Used for inflating, opening the assets database, reading shared preferences and starting the
     * detail activity.
     */
    private Context context;
    private List<GoodsInfoEntity> list_goodsInfo;
    /**
     * Ad entries for the header carousel; read only when position 0 is bound.
     */
    private List<GoodsInfoEntity> list_addGameAd;
    /**
     * Scratch strings overwritten on every row bind; the route text is built in them before it is
     * set on the row.
     */
    private String startGoods,endGoods,endCity,startCity;
    private String startArea,endArea;
    private String startCar, endCar;
    private String carLength;
    private String identity;
    private DisplayImageOptions options;
    /**
     * Coordinates passed unchanged into every detail Intent.
     */
    private double lat, lon;
    /**
     * One helper reused for all four database openings in each getView call.
     */
    ReadAssets readAssets=new ReadAssets();

    /**
     * Only the list references are stored, so later changes made to these lists by the caller
     * appear after notifyDataSetChanged; a null list_goodsInfo makes the adapter empty.
     */
    public GoodsAdapter(Context context,List<GoodsInfoEntity> list_goodsInfo,List<GoodsInfoEntity> list_addGameAd, double lat, double lon,String identity,DisplayImageOptions options) {
        this.context=context;
        this.list_goodsInfo=list_goodsInfo;
        this.list_addGameAd=list_addGameAd;
        this.lat=lat;
        this.lon=lon;
        this.identity=identity;
        this.options = options;
    }

    @Override
    public int getCount() {
        // One extra slot for the header: 5 goods give a count of 6, with position 0 the carousel
        // and positions 1 to 5 the goods. A null list gives 0, so not even the header is shown.
        return list_goodsInfo!=null?list_goodsInfo.size()+1:0;
    }

    @Override
    public Object getItem(int position) {
        // Row positions above 0 map to list index position-1, e.g. position 3 returns element 2.
        return position>0?list_goodsInfo.get(position-1):list_goodsInfo.get(position+1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever rows are inserted or removed.
        return position;
    }
    @Override
    public int getViewTypeCount() {
        // With two types ListView keeps separate recycling pools, so a header view is never handed
        // back for a goods row or the reverse.
        return 2;//定义两种listview的样式
    }
    @Override
    public int getItemViewType(int position) {
        return (position==0)?0:1;//position为0返回样式0，其他返回样式1
    }
    @Override
    public View getView(final int position, View converView, ViewGroup viewGroup) {
        // The type decides which holder class the recycled view's tag is cast to, which relies on
        // the separate pools above.
        int currentType=getItemViewType(position);
        // Four handles to the assets database are opened for each getView call, one per city or
        // area lookup below; each lookup closes its own, and those left unused are closed at the end.
        SQLiteDatabase db =readAssets.openDatabase(context);
        SQLiteDatabase db2 =readAssets.openDatabase(context);
        SQLiteDatabase db1=readAssets.openDatabase(context);
        SQLiteDatabase db3=readAssets.openDatabase(context);
        View convertView;
        if(currentType==0){
            convertView=converView;
            ViewHolderGoodsTop vh_activityTop;
            // A new view is inflated only when nothing is recycled; the holder stored in the tag
            // spares later binds the findViewById calls.
            if(convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.item_game_top, null);
                vh_activityTop=new ViewHolderGoodsTop();
                vh_activityTop.vg_kZhuYeMessage=(ViewPager) convertView.findViewById(R.id.vg_kZhuYeMessage);
                vh_activityTop.view_dot1=convertView.findViewById(R.id.view_kZhuYeDot1);
                vh_activityTop.view_dot2=convertView.findViewById(R.id.view_kZhuYeDot2);
                vh_activityTop.view_dot3=convertView.findViewById(R.id.view_kZhuYeDot3);
                convertView.setTag(vh_activityTop);
            }else{
                vh_activityTop=(ViewHolderGoodsTop)convertView.getTag();
            }
            //获取广告内容ImagePath
            List<String> imagePath = new ArrayList<String>();
            String game;
            // The four loops build parallel lists in the order of list_addGameAd, so index i in
            // each list refers to the same ad.
            for(int i=0;i<list_addGameAd.size();i++){
                game=list_addGameAd.get(i).adSrc;
                imagePath.add(game);
            }
            //获取广告内容Url
            List<String> imageUrl = new ArrayList<String>();
            String gameHref;
            for(int i=0;i<list_addGameAd.size();i++){
                gameHref=list_addGameAd.get(i).adHref;
                imageUrl.add(gameHref);
            }
            //广告内容名称
            List<String> imageName = new ArrayList<String>();
            String gameName;
            for(int i=0;i<list_addGameAd.size();i++){
                gameName=list_addGameAd.get(i).adTitle;
                imageName.add(gameName);
            }
            //获取广告Id
            List<String> adId = new ArrayList<String>();
            String gameId;
            for(int i=0;i<list_addGameAd.size();i++){
                gameId=list_addGameAd.get(i).adId;
                adId.add(gameId);
            }
            if(vh_activityTop.vg_kZhuYeMessage!=null){
                // The carousel and its dots are rebuilt on every bind of position 0, recycled or
                // not; initDots takes the ad count along with exactly three dot views.
                KInitViewPagerActivityUtil.initViewPager(context, vh_activityTop.vg_kZhuYeMessage, list_addGameAd.size(), imagePath,imageUrl,imageName,adId, options);
                KInitViewPagerActivityUtil.initDots(list_addGameAd.size(), vh_activityTop.view_dot1, vh_activityTop.view_dot2, vh_activityTop.view_dot3,vh_activityTop.vg_kZhuYeMessage);
            }
        }else{
            convertView=converView;
            // identity must be non-null here, since equals is called on it.
            if(identity.equals("driver")){
                ViewHolderFragmentGoods viewHolderFragmentGoods;
                if(convertView==null){
                    convertView= LayoutInflater.from(context).inflate(R.layout.item_goods, null);
                    viewHolderFragmentGoods=new ViewHolderFragmentGoods();
                    viewHolderFragmentGoods.tv_fragmentStartEndPlace=(TextView) convertView.findViewById(R.id.tv_fragmentStartEndPlace);
                    viewHolderFragmentGoods.tv_goodsItemNeedType=(TextView) convertView.findViewById(R.id.tv_goodsItemNeedType);
                    viewHolderFragmentGoods.tv_goodsItemWeight=(TextView) convertView.findViewById(R.id.tv_goodsItemWeight);
                    viewHolderFragmentGoods.tv_goodsItemVolume=(TextView) convertView.findViewById(R.id.tv_goodsItemVolume);
                    viewHolderFragmentGoods.tv_goodsItemTime=(TextView) convertView.findViewById(R.id.tv_goodsItemTime);
                    viewHolderFragmentGoods.btn_goodsItemGrab=(Button) convertView.findViewById(R.id.btn_goodsItemGrab);
                    viewHolderFragmentGoods.rl_goodsItemOut=(RelativeLayout) convertView.findViewById(R.id.rl_goodsItemOut);
                    viewHolderFragmentGoods.iv_goodsItemApprove=(ImageView) convertView.findViewById(R.id.iv_goodsItemApprove);
                    viewHolderFragmentGoods.iv_goodsItemApprovePer=(ImageView) convertView.findViewById(R.id.iv_goodsItemApprovePer);
                    viewHolderFragmentGoods.iv_goodsItemApproveCom=(ImageView) convertView.findViewById(R.id.iv_goodsItemApproveCom);
                    viewHolderFragmentGoods.btn_goodsItemGrab.setTag(position);
                    convertView.setTag(viewHolderFragmentGoods);
                }else{
                    viewHolderFragmentGoods=(ViewHolderFragmentGoods) convertView.getTag();
                }
                //货物起始地,省市
                startCity=DButil.findCityNameByCityCode(db, list_goodsInfo.get(position-1).startCity);
                // An area code of "0" skips the area lookup and leaves db1 for closeUnused;
                // otherwise the city and area names are joined with no separator, and the two ends
                // are later joined with " ---- ".
                if(list_goodsInfo.get(position-1).startArea.equals("0")){
                    startGoods=startCity;
                }else{
                    startArea=DButil.findAreaNameByAreaCode(db1,list_goodsInfo.get(position-1).startArea );
                    startGoods =startCity+startArea;
                }
                //目的地,省市
                endCity=DButil.findCityNameByCityCode(db2, list_goodsInfo.get(position-1).endCity);
                if(list_goodsInfo.get(position-1).endArea.equals("0")){
                    endGoods=endCity;
                }else{
                    endArea=DButil.findAreaNameByAreaCode(db3,list_goodsInfo.get(position-1).endArea );
                    endGoods= endCity+endArea;
                }
                //判断车主的车辆审核状态
                if(list_goodsInfo.get(position-1).verified.equals("0")){
                    viewHolderFragmentGoods.iv_goodsItemApprove.setBackgroundResource(R.drawable.fm_my_approve);
                }else if(list_goodsInfo.get(position-1).verified.equals("1")){
                    viewHolderFragmentGoods.iv_goodsItemApprove.setBackgroundResource(R.drawable.approve);
                }
                //判断车主的企业审核状态
                if(list_goodsInfo.get(position-1).coStatusCode.equals("2")){
                    viewHolderFragmentGoods.iv_goodsItemApproveCom.setBackgroundResource(R.drawable.approve_com);
                }else{
                    viewHolderFragmentGoods.iv_goodsItemApproveCom.setBackgroundResource(R.drawable.approve_com_gray);
                }
                //判断车主的身份认证状态
                if(list_goodsInfo.get(position-1).peStatusCode.equals("2")){
                    viewHolderFragmentGoods.iv_goodsItemApprovePer.setBackgroundResource(R.drawable.identity);
                }else{
                    viewHolderFragmentGoods.iv_goodsItemApprovePer.setBackgroundResource(R.drawable.identity_gray);
                }
                viewHolderFragmentGoods.tv_fragmentStartEndPlace.setText(startGoods+" ---- "+endGoods);
                //判断货源的车长是否为零,并设置相应显示(0不限)
                if(list_goodsInfo.get(position-1).driverLen.equals("0")){
                    carLength="不限";
                }else{
                    carLength=list_goodsInfo.get(position-1).driverLen+"米";
                }
                viewHolderFragmentGoods.tv_goodsItemNeedType.setText("需要车长:"+carLength);
                // Weight and volume are shown as raw strings with 吨 and 方 appended.
                viewHolderFragmentGoods.tv_goodsItemWeight.setText("重量"+list_goodsInfo.get(position-1).goodsWeight+"吨");
                viewHolderFragmentGoods.tv_goodsItemVolume.setText("体积"+list_goodsInfo.get(position-1).goodsVolume+"方");
                viewHolderFragmentGoods.tv_goodsItemTime.setText(list_goodsInfo.get(position-1).submitTime);
                /*1是已揽 0是未揽*/
                // 判断货物订单是否已经被抢/电话联系,已经被-货主与自己的货不可抢(显示灰色并不可点击)
                if(list_goodsInfo.get(position-1).orderState.equals("1")||list_goodsInfo.get(position-1).goodsUserId.equals(SharePreferenceUtil.getSharedUserInfo(context).getUserId())){
                    viewHolderFragmentGoods.btn_goodsItemGrab.setBackgroundResource(R.drawable.grab_gray);
                    viewHolderFragmentGoods.btn_goodsItemGrab.setEnabled(false);
                }else{
                    viewHolderFragmentGoods.btn_goodsItemGrab.setEnabled(true);
                    viewHolderFragmentGoods.btn_goodsItemGrab.setBackgroundResource(R.drawable.grab);
                }
                // position and holder are final so the anonymous listeners can capture them.
                // setOnClickListener replaces any listener the recycled view had, so clicks always
                // act on the row currently bound.
                final ViewHolderFragmentGoods holder= viewHolderFragmentGoods;
                // 保存本行的出发地和目的地，供点击时使用
                final String itemStart=startGoods, itemEnd=endGoods;
                //抢/电话联系
                holder.btn_goodsItemGrab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isFastClick filters repeated taps so one press does not open several
                        // dialogs.
                        if(!MyUtil.isFastClick()){
                            // A stored approval status code of "2" leads to the call dialog with
                            // "callPhone"; any other code leads to showDialog. Both pass "yes" and
                            // the grab button.
                            if(SharePreferenceUtil.getApproveState(context).getStatusCode().equals("2")){
                                /*判断用户认证成功/认证执行:flag为"yes"将执行抢货处理,为"no"电话联系(显示拨打电话提示信息)*/
                                MyUtil.showDialogCall(context, "callPhone", list_goodsInfo.get(position-1).phone,list_goodsInfo.get(position-1).goodsId,"yes",holder.btn_goodsItemGrab,list_goodsInfo.get(position-1).goodsUserId,"抢");
                            }else{
                                /*判断用户认证成功/认证执行:同上*/
                                MyUtil.showDialog(context, list_goodsInfo.get(position-1).phone,list_goodsInfo.get(position-1).goodsId,list_goodsInfo.get(position-1).goodsUserId,"yes",holder.btn_goodsItemGrab,"抢");
                            }
                            // The list is told to rebind as soon as the dialog call returns, so
                            // every visible button is recomputed from the list data.
                            notifyDataSetChanged();
                        }
                    }
                });
                //货物详情,订单详情
                holder.rl_goodsItemOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen gets the goods ids, both ends of the route, the
                        // adapter's coordinates, the two status codes and roleId.
                        Intent intent_goods=new Intent();
                        intent_goods.putExtra("goodsId", list_goodsInfo.get(position-1).getGoodsId());
                        intent_goods.putExtra("goodsUserId", list_goodsInfo.get(position-1).getGoodsUserId());
                        // This row's places, copied when it was bound: the shared fields hold
                        // whichever row was bound last.
                        intent_goods.putExtra("start", itemStart);
                        intent_goods.putExtra("end", itemEnd);
                        intent_goods.putExtra("lat",lat);
                        intent_goods.putExtra("lon",lon);

                        intent_goods.putExtra("coStatusCode", list_goodsInfo.get(position-1).coStatusCode);
                        intent_goods.putExtra("peStatusCode", list_goodsInfo.get(position-1).peStatusCode);
                        intent_goods.putExtra("roleId", list_goodsInfo.get(position-1).getRoleId());
                        /*5:车主     6:货主*/
                        intent_goods.setClass(context, OrderDetailActivity.class);
                        context.startActivity(intent_goods);
                    }
                });
            }else if(identity.equals("ownerGoods")){
                ViewHolderFragmentGoods viewHolderFragmentGoods;
                if(convertView==null){
                    // Inflating with the parent and attachToRoot false gives the row the list's
                    // layout params without adding it to the list.
                    convertView= LayoutInflater.from(context).inflate(R.layout.item_source, viewGroup,false);
                    viewHolderFragmentGoods=new ViewHolderFragmentGoods();
                    viewHolderFragmentGoods.tv_fragmentCarSource=(TextView) convertView.findViewById(R.id.tv_fragmentCarSource);
                    viewHolderFragmentGoods.tv_carSourceCarType=(TextView) convertView.findViewById(R.id.tv_carSourceCarType);
                    viewHolderFragmentGoods.tv_carSourceCarLength=(TextView) convertView.findViewById(R.id.tv_carSourceCarLength);
                    viewHolderFragmentGoods.tv_carSourceLinkman=(TextView) convertView.findViewById(R.id.tv_carSourceLinkman);
                    viewHolderFragmentGoods.btn_carSourceGrab=(Button) convertView.findViewById(R.id.btn_carSourceGrab);
                    viewHolderFragmentGoods.iv_carSourceItemV=(ImageView) convertView.findViewById(R.id.iv_carSourceItemV);
                    viewHolderFragmentGoods.iv_carSourceItemIdentity=(ImageView) convertView.findViewById(R.id.iv_carSourceItemIdentity);
                    viewHolderFragmentGoods.btn_carSourceGrab.setTag(position);
                    convertView.setTag(viewHolderFragmentGoods);
                }else{
                    viewHolderFragmentGoods=(ViewHolderFragmentGoods) convertView.getTag();
                }
                //获取起始地,省市
                startCity=DButil.findCityNameByCityCode(db, list_goodsInfo.get(position-1).startCity);
                if(list_goodsInfo.get(position-1).startArea.equals("0")){
                    startCar=startCity;
                }else{
                    startArea=DButil.findAreaNameByAreaCode(db1,list_goodsInfo.get(position-1).startArea );
                    startCar =startCity+startArea;
                }
                //获取目的地,省市
                endCity=DButil.findCityNameByCityCode(db2, list_goodsInfo.get(position-1).endCity);
                if(list_goodsInfo.get(position-1).endArea.equals("0")){
                    endCar=endCity;
                }else{
                    endArea=DButil.findAreaNameByAreaCode(db3,list_goodsInfo.get(position-1).endArea );
                    endCar= endCity+endArea;
                }
                //判断车主的车辆审核状态
                if(list_goodsInfo.get(position-1).verified.equals("0")){
                    viewHolderFragmentGoods.iv_carSourceItemV.setBackgroundResource(R.drawable.fm_my_approve);
                }else if(list_goodsInfo.get(position-1).verified.equals("1")){
                    viewHolderFragmentGoods.iv_carSourceItemV.setBackgroundResource(R.drawable.approve);
                }
                viewHolderFragmentGoods.tv_fragmentCarSource.setText(startCar+" ---- "+endCar);
                // The type label comes from looking up driverType with get in the collection
                // returned by MyUtil.initTruckType().
                viewHolderFragmentGoods.tv_carSourceCarType.setText(MyUtil.initTruckType().get(list_goodsInfo.get(position-1).driverType));
                // No "0" case here, unlike the driver branch: a driverLen of "0" shows "0米".
                viewHolderFragmentGoods.tv_carSourceCarLength.setText(list_goodsInfo.get(position-1).driverLen+"米");
                viewHolderFragmentGoods.tv_carSourceLinkman.setText("联系人:"+list_goodsInfo.get(position-1).name);
                final ViewHolderFragmentGoods holder= viewHolderFragmentGoods;
                //电话联系
                holder.btn_carSourceGrab.setOnClickListener(new View.OnClickListener() {
                    // Passes loginName as the number and flag "no" to the call dialog, then
                    // requests a rebind, all behind the same fast-click guard.
                    @Override
                    public void onClick(View view) {
                        //点击过快问题处理
                        if(!MyUtil.isFastClick()){
                            /*判断用户认证成功/认证执行:同上*/
                            MyUtil.showDialogCall(context, "callPhone", list_goodsInfo.get(position-1).loginName,list_goodsInfo.get(position-1).goodsId,"no",holder.btn_carSourceGrab,list_goodsInfo.get(position-1).goodsUserId,"抢");
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        // All four handles are passed, whichever lookups ran.
        DButil.closeUnused(db,db1,db2,db3);
        return convertView;
    }
    /**
     * Holder for the header row, kept in its view's tag.
     */
    class ViewHolderGoodsTop{
        ViewPager vg_kZhuYeMessage;
        View view_dot1,view_dot2,view_dot3;
    }
    /**
     * One holder class serves both row layouts; only the fields found in the inflated layout are
     * non-null, the goods fields for "driver" rows and the car-source fields for "ownerGoods"
     * rows.
     */
    class ViewHolderFragmentGoods{
        TextView tv_fragmentStartEndPlace,tv_goodsItemNeedType,tv_goodsItemWeight,tv_goodsItemVolume,tv_goodsItemTime,tv_fragmentCarSource,tv_carSourceCarType,tv_carSourceCarLength,tv_carSourceLinkman;
        Button btn_goodsItemGrab,btn_carSourceGrab;
        RelativeLayout rl_goodsItemOut;
        ImageView iv_carSourceItemV,iv_carSourceItemIdentity;
        ImageView iv_goodsItemApprove, iv_goodsItemApprovePer, iv_goodsItemApproveCom;
    }

}
