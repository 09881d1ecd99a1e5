/*
 * Shows search result beans as ListView rows, using the same item_listview_home layout and field
 * binding as the home list: a Glide-loaded image and six text fields. Rows are recycled through a
 * ViewHolder kept as the row tag, and every field is rebound on each getView call. Only the row's
 * LinearLayout is clickable, and its tag holds the item's nmdCode string. The registered
 * OnHomeListClickListener therefore receives that code rather than a position.
 */
package adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrivio.R;

import java.util.List;

import modle.HomeSearchModle;

public class HomeSearchListAdpter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Held by reference; getCount tolerates null, but getItem and getView index it directly.
     */
    private List<HomeSearchModle.ResultBean.DataBean> mList;
    private OnHomeListClickListener onHomeListClickListener;

    public HomeSearchListAdpter(Context context, List<HomeSearchModle.ResultBean.DataBean> data ){
        mContext = context;
        this.mList = data;

    }

    /**
     * A later call replaces the listener; null makes clicks do nothing.
     */
    public void setOnHomeListClickListener(OnHomeListClickListener onHomeListClickListener){
        this.onHomeListClickListener = onHomeListClickListener;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        //判断convertView是否为空
        if (convertView == null) {
            viewHolder = new ViewHolder();
            //如果为空则加载item布局
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_home, null);
            //通过findViewById找到相对应的控件，并存入viewHolder中
            viewHolder.home_listview_image = (ImageView)convertView.findViewById(R.id.home_listview_image);
            viewHolder.home_listview_nmdDesc = (TextView)convertView.findViewById(R.id.home_listview_nmdDesc);
            viewHolder.home_listview_productNo = (TextView)convertView.findViewById(R.id.home_listview_productNo);
            viewHolder.home_listview_brandName = (TextView)convertView.findViewById(R.id.home_listview_brandName);
            viewHolder.home_listview_dataCodeName = (TextView)convertView.findViewById(R.id.home_listview_dataCodeName);
            viewHolder.home_listview_nmdCode = (TextView)convertView.findViewById(R.id.home_listview_nmdCode);
            viewHolder.home_listview_priceString = (TextView)convertView.findViewById(R.id.home_listview_priceString);
            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.home_listview_linear);

            //设置convertView为viewHolder中的控件统一管理构成的convertView对象
            convertView.setTag(viewHolder);
        }else {
            //如果convertView不为空，则说明已经进行过控件的定位查找，直接取出放入viewHolder中即可
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Rebinding every field is needed because a recycled row keeps the last item's text and
        // image.
        HomeSearchModle.ResultBean.DataBean dataBean = mList.get(position);
        // The placeholder drawable is shown until Glide finishes loading the image URL into the
        // reused ImageView.
        Glide.with(mContext).load(dataBean.getImageUrl()).placeholder(R.drawable.activity_main_home_listview_defult_pic).into(viewHolder.home_listview_image);
        viewHolder.home_listview_nmdDesc.setText(dataBean.getNmdDesc());
        viewHolder.home_listview_productNo.setText(dataBean.getProductNo());
        viewHolder.home_listview_brandName.setText(dataBean.getBrandName());
        viewHolder.home_listview_dataCodeName.setText(dataBean.getDataCodeName());
        viewHolder.home_listview_nmdCode.setText(dataBean.getNmdCode());
        viewHolder.home_listview_priceString.setText(dataBean.getPriceString());

        viewHolder.linearLayout.setOnClickListener(this);
        // The tag is reset on each bind so a recycled row reports its current item's code; a null
        // nmdCode is passed on as null.
        viewHolder.linearLayout.setTag(dataBean.getNmdCode());

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if(onHomeListClickListener != null) {
            // The String cast matches the nmdCode tag set in getView.
            onHomeListClickListener.getPosition((String) v.getTag());
        }
    }

    class ViewHolder{
        private ImageView home_listview_image;
        private TextView home_listview_nmdDesc;
        private TextView home_listview_productNo;
        private TextView home_listview_brandName;
        private TextView home_listview_dataCodeName;
        private TextView home_listview_nmdCode;
        private TextView home_listview_priceString;
        private LinearLayout linearLayout;
    }

    public interface OnHomeListClickListener{
        /**
         * Despite its name, this callback gets the clicked item's nmdCode, not a position.
         */
        void getPosition(String nmdCode);
    }
}
