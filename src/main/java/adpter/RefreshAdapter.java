package adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivio.R;

import java.util.ArrayList;
import java.util.List;

import modle.DisAmountModel;
import modle.RecognitionBomDetailModle;

/**
 * RecyclerView adapter that pairs each BOM detail entry with the DisAmountModel at the same index.
 * Both lists are read with the same position.
 */
public class RefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater mInflater;
    /**
     * Starts empty, so getItemCount is 0 and onBindViewHolder is not reached before setData
     * supplies disAmountModelList.
     */
    private List<RecognitionBomDetailModle.ResultBean> mDatas = new ArrayList<RecognitionBomDetailModle.ResultBean>();
    private Context mContext;//上下文对象
    private List<DisAmountModel> disAmountModelList ;
    private OnToSubstituteListClickListener toSubstituteListClickListener;
    private OnSubstituteListItemClickListener toSubstituteListitemClickListener;
    public RefreshAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setToSubstituteListClickListener(OnToSubstituteListClickListener toSubstituteListClickListener){
        this.toSubstituteListClickListener = toSubstituteListClickListener;
    }

    public void setSubstituteListitemClickListener(OnSubstituteListItemClickListener toSubstituteListitemClickListener){
        this.toSubstituteListitemClickListener = toSubstituteListitemClickListener;
    }


        //    用来刷新添加数据
        public void setData(List<RecognitionBomDetailModle.ResultBean> datas, List<DisAmountModel> disAmountModelList) {
        // A call with either list null is ignored, and the previous data stays. Rows are counted
        // from datas, so disAmountModelList needs at least as many entries as datas.
        if(datas!=null&&disAmountModelList!=null){
            mDatas = datas;
            this.disAmountModelList = disAmountModelList;
            notifyDataSetChanged();
        }

    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_recognitionall,parent,false);
        ItemViewHolder viewHolder = new ItemViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Read with the same position as mDatas; the two lists must stay aligned.
        DisAmountModel disAmountModel = disAmountModelList.get(position);
        RecognitionBomDetailModle.ResultBean recognitionBomDetailModle = mDatas.get(position);
        itemViewHolder.catalog.setText(recognitionBomDetailModle.getCatalog());
        itemViewHolder.price.setText(recognitionBomDetailModle.getPrice());
        itemViewHolder.qty.setText(recognitionBomDetailModle.getQty());
        itemViewHolder.model.setText(recognitionBomDetailModle.getModel());
        itemViewHolder.brand.setText(recognitionBomDetailModle.getBrand());
        RecognitionBomDetailModle.ResultBean.ProductBean product = recognitionBomDetailModle.getProduct();
//        如果product 为null  那么不显示替代料 字样
        if(product!=null){
            // The substitute icon appears only with two or more substitutes. For example, a list
            // of 1 hides it.
            if(product.getSubstitute()!=null && product.getSubstitute().size()>1){
                itemViewHolder.item_recognition_product_substitute.setVisibility(View.VISIBLE);
            }else{
                itemViewHolder.item_recognition_product_substitute.setVisibility(View.GONE);

            }
            // These tags carry the position that ItemViewHolder.onClick reads back.
            itemViewHolder.item_recognition_product_substitute.setTag(position);
            itemViewHolder.product_model.setTag(position);
            itemViewHolder.product_brand.setTag(position);
            itemViewHolder.product_minPrice.setTag(position);
            itemViewHolder.product_disAmount.setTag(position);


            String productNo = product.getProductNo();
            //        控制型号与描述显示
            if(productNo !=null && !productNo.equals("") && !productNo.equals("-") ){
                itemViewHolder.product_model.setText(productNo);
            }else{
                itemViewHolder.product_model.setText(product.getNmdDesc());
            }
            itemViewHolder.product_brand.setText(product.getBrandName());
            // A minPrice of 0 shows an empty field, not the price a rebound holder showed before.
            if(product.getMinPrice()!=0){
                itemViewHolder.product_minPrice.setText(String.valueOf(product.getMinPrice()));
            }else{
                itemViewHolder.product_minPrice.setText("");
            }
            if(disAmountModelList.get(position)!=null){
                itemViewHolder.product_disAmount.setText(String.valueOf(disAmountModel.getDisAmount()));
            }
            // A null or empty price hides the product block and shows product_dis. It also hides
            // the substitute icon, overriding the visibility set above, so this check must stay
            // after that one.
            if(recognitionBomDetailModle.getPrice()!=null && !recognitionBomDetailModle.getPrice().equals("")){
                itemViewHolder.linearLayout.setVisibility(View.VISIBLE);
                itemViewHolder.product_dis.setVisibility(View.GONE);
            }else{
                itemViewHolder.linearLayout.setVisibility(View.GONE);
                itemViewHolder.product_dis.setVisibility(View.VISIBLE);
                itemViewHolder.item_recognition_product_substitute.setVisibility(View.GONE);
            }

        }else{
            // With no matched product, the row takes the same hidden state as an empty price.
            itemViewHolder.linearLayout.setVisibility(View.GONE);
            itemViewHolder.product_dis.setVisibility(View.VISIBLE);
            itemViewHolder.item_recognition_product_substitute.setVisibility(View.GONE);

        }

    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling; here every position gets its own type.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>.
     */
    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type. RecyclerView therefore creates one holder per
        // position and only reuses a holder for that same position.
        return position;
    }

    /**
     * Click listeners are attached once here. The position comes from the tags set in
     * onBindViewHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemViewHolder(View itemView) {
            super(itemView);
            catalog = (TextView) itemView.findViewById(R.id.item_recognition_catalog);
            price = (TextView) itemView.findViewById(R.id.item_recognition_price);
            qty = (TextView) itemView.findViewById(R.id.item_recognition_qty);
            model = (TextView) itemView.findViewById(R.id.item_recognition_model);
            brand = (TextView) itemView.findViewById(R.id.item_recognition_brand);

            product_model = (TextView) itemView.findViewById(R.id.item_recognition_product_model);
            product_brand = (TextView) itemView.findViewById(R.id.item_recognition_product_brand);
            product_minPrice = (TextView) itemView.findViewById(R.id.item_recognition_product_minPrice);
            product_disAmount = (TextView) itemView.findViewById(R.id.item_recognition_product_disAmount);
            item_recognition_product_substitute = (ImageView) itemView.findViewById(R.id.item_recognition_product_subsititute);
            item_recognition_product_substitute.setOnClickListener(this);

            product_model.setOnClickListener(this);
            product_brand.setOnClickListener(this);
            product_minPrice.setOnClickListener(this);
            product_disAmount.setOnClickListener(this);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.item_recognition_product_subsititute_ll);
            product_dis = (TextView) itemView.findViewById(R.id.item_recognition_product_dis);
        }

        TextView catalog,price,qty,model,brand;
        TextView product_model,product_brand,product_minPrice, product_disAmount,product_dis;
        ImageView item_recognition_product_substitute;
        LinearLayout linearLayout;

        @Override
        public void onClick(View view) {
            int postion = 0;
            switch (view.getId()){
                case R.id.item_recognition_product_subsititute://点击替代料
                    // The tag is the Integer set in onBindViewHolder; the cast unboxes it.
                    postion = (int) view.getTag();
                    if(toSubstituteListClickListener != null) {
                        toSubstituteListClickListener.getPosition(postion);
                    }
                    break;
                // The four product fields share one callback, separate from the substitute icon.
                case R.id.item_recognition_product_model://点击型号
                case R.id.item_recognition_product_brand://点击品牌
                case R.id.item_recognition_product_minPrice://点击最小价格
                case R.id.item_recognition_product_disAmount://点击分销数量

                     postion = (int) view.getTag();
                    if(toSubstituteListitemClickListener != null) {
                        toSubstituteListitemClickListener.getPosition(postion);
                    }


                     break;
            }

        }
    }

    /**
     * Called with the row position when the substitute icon is clicked.
     */
    public interface OnToSubstituteListClickListener{
        void getPosition(int position);
    }
    /**
     * Called with the row position when a product field is clicked.
     */
    public interface OnSubstituteListItemClickListener{
        void getPosition(int position);
    }

}
