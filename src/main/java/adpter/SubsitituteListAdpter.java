/*
 * Shows substitute beans as ListView rows built from item_substitutelist, displaying product
 * number, nmdCode, data code name, description, brand name and minPrice. getView inflates only
 * when no recycled view is offered and keeps the found views in a ViewHolder stored as the row
 * tag. Each bind tags the select image and all six text views with the row position and points
 * their clicks at this adapter. onClick sorts clicks by view id: the select image goes to
 * OnSubsitituteListClickListener and any text field goes to OnSubstituteListItemClickListener. If
 * the matching listener is missing, the click is ignored.
 */
package adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivio.R;

import java.util.List;

import modle.RecognitionBomDetailModle;

public class SubsitituteListAdpter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Held by reference; getCount treats null as empty, but getItem and getView index it directly.
     */
    private List<RecognitionBomDetailModle.ResultBean.ProductBean.SubstituteBean> mList;
    private OnSubsitituteListClickListener onSubsitituteListClickListener;
    /**
     * Receives taps on the text fields, separate from the select-image listener.
     */
    private OnSubstituteListItemClickListener toSubstituteListitemClickListener;
    /**
     * Replaces any earlier text-field listener; null silences those taps.
     */
    public void setSubstituteListitemClickListener(OnSubstituteListItemClickListener toSubstituteListitemClickListener){
        this.toSubstituteListitemClickListener = toSubstituteListitemClickListener;
    }

    public SubsitituteListAdpter(Context context, List<RecognitionBomDetailModle.ResultBean.ProductBean.SubstituteBean> data){
        mContext = context;
        this.mList = data;

    }

    /**
     * Replaces any earlier select-image listener; null silences those taps.
     */
    public void setOnSubsitituteListClickListener(OnSubsitituteListClickListener onSubsitituteListClickListener){
        this.onSubsitituteListClickListener = onSubsitituteListClickListener;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        //判断convertView是否为空
        if (convertView == null) {
            viewHolder = new ViewHolder();
            //如果为空则加载item布局
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_substitutelist, null);
            //通过findViewById找到相对应的控件，并存入viewHolder中
            viewHolder.substitute_select = (ImageView)convertView.findViewById(R.id.substitute_select);
            viewHolder.substitute_productNo = (TextView)convertView.findViewById(R.id.substitute_productNo);
            viewHolder.substitute_nmdCode = (TextView)convertView.findViewById(R.id.substitute_nmdCode);
            viewHolder.substitute_nmdDesc = (TextView)convertView.findViewById(R.id.substitute_nmdDesc);
            viewHolder.substitute_dataCodeName = (TextView)convertView.findViewById(R.id.substitute_dataCodeName);
            viewHolder.substitute_brandName = (TextView)convertView.findViewById(R.id.substitute_brandName);
            viewHolder.substitute_minPrice = (TextView)convertView.findViewById(R.id.substitute_minPrice);

            //设置convertView为viewHolder中的控件统一管理构成的convertView对象
            convertView.setTag(viewHolder);
        }else {
            //如果convertView不为空，则说明已经进行过控件的定位查找，直接取出放入viewHolder中即可
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Every field is rebound on each call because a recycled row still shows the previous
        // substitute.
        RecognitionBomDetailModle.ResultBean.ProductBean.SubstituteBean dataBean = mList.get(position);
        viewHolder.substitute_productNo.setText(dataBean.getProductNo());
        viewHolder.substitute_nmdCode.setText(dataBean.getNmdCode());
        viewHolder.substitute_dataCodeName.setText(dataBean.getDataCodeName());
        viewHolder.substitute_nmdDesc.setText(dataBean.getNmdDesc());
        // String.valueOf turns the price into text, so a zero price is shown as a number rather
        // than left blank.
        viewHolder.substitute_minPrice.setText(String.valueOf(dataBean.getMinPrice()));
        viewHolder.substitute_brandName.setText(dataBean.getBrandName());
        viewHolder.substitute_select.setOnClickListener(this);
        // The select image is tagged with the position so onClick can report which row was tapped.
        viewHolder.substitute_select.setTag(position);
        viewHolder.substitute_productNo.setOnClickListener(this);
        viewHolder.substitute_nmdCode.setOnClickListener(this);
        viewHolder.substitute_dataCodeName.setOnClickListener(this);
        viewHolder.substitute_nmdDesc.setOnClickListener(this);
        viewHolder.substitute_minPrice.setOnClickListener(this);
        viewHolder.substitute_brandName.setOnClickListener(this);
        // Tags are reset on every bind so a recycled row reports its current position, not the one
        // it was inflated for.
        viewHolder.substitute_productNo.setTag(position);
        viewHolder.substitute_nmdCode.setTag(position);
        viewHolder.substitute_dataCodeName.setTag(position);
        viewHolder.substitute_nmdDesc.setTag(position);
        viewHolder.substitute_minPrice.setTag(position);
        viewHolder.substitute_brandName.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the seven handled here fall through with no action.
        switch (v.getId()) {
            case R.id.substitute_select:
                if (onSubsitituteListClickListener != null) {
                    // The Integer cast matches the position tag set in getView.
                    onSubsitituteListClickListener.getPosition((Integer) v.getTag());
                }

                break;
            case R.id.substitute_productNo:
            case R.id.substitute_nmdCode:
            case R.id.substitute_brandName:
            case R.id.substitute_dataCodeName:
            case R.id.substitute_nmdDesc:
            case R.id.substitute_minPrice:
                if(toSubstituteListitemClickListener!=null){
                    // All six text fields share one callback, so the listener gets only the
                    // position, not which field was tapped.
                    toSubstituteListitemClickListener.getPosition((Integer) v.getTag());
                }
                break;
        }
    }

    /**
     * Caches views found once per inflated row so findViewById runs only on inflation.
     */
    class ViewHolder{
        private ImageView substitute_select;
        private TextView substitute_productNo;
        private TextView substitute_nmdCode;
        private TextView substitute_nmdDesc;
        private TextView substitute_dataCodeName;
        private TextView substitute_brandName;
        private TextView substitute_minPrice;


    }

    public interface OnSubsitituteListClickListener{
        void getPosition(int position);
    }

    public interface OnSubstituteListItemClickListener{
        void getPosition(int position);
    }
}
