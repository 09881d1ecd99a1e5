/*
 * Shows one list of recognition results in a pull-to-refresh RecyclerView, with a counter of how
 * many rows it holds. The host passes rows in through setData, which may run before or after the
 * view exists. The lists are kept in fields, and initData pushes them into the RefreshAdapter only
 * once onCreateView has built it, so whichever call comes last fills the screen. initData also
 * wires two row callbacks: one opens a substitute list and the other opens a detail page in
 * InfoDetailsActivity.
 */
package fragment.recognitionresults;

import adpter.RefreshAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrivio.InfoDetailsActivity;
import com.alrivio.R;
import com.alrivio.SubstituteListActivity;

import java.util.ArrayList;
import java.util.List;

import modle.DisAmountModel;
import modle.RecognitionBomDetailModle;

import util.MLog;
import util.PreferencesUtils;
import util.ToastUtil;

import views.RefreshItemDecoration;

public class RecognitionResultAllFragment extends Fragment {
    private Activity mActivity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshAdapter refreshAdapter;
    private TextView allsize;
    /**
     * Result rows from setData. Their count fills the counter, and the click callbacks index them
     * by adapter position.
     */
    private ArrayList<RecognitionBomDetailModle.ResultBean> parcelableArrayList;
    /**
     * Companion list handed to the adapter with the results. In this fragment it may be null or
     * empty and the results still show.
     */
    private List<DisAmountModel> disAmountModelList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recognitionresultall, null);
        MLog.e("---------RecognitionResultAllFragment-------------");
        recyclerView = view.findViewById(R.id.recognitionresults_all_listview);
        swipeRefreshLayout = view.findViewById(R.id.recognitionresults_all_swiperefresh);
        allsize = view.findViewById(R.id.recognitionresults_all_size);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // mActivity is already set here, because onAttach runs before onCreateView.
        recyclerView.addItemDecoration(new RefreshItemDecoration(mActivity, RefreshItemDecoration.VERTICAL_LIST));
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#F18D00"));
        //初始化下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        refreshAdapter = new RefreshAdapter(mActivity);
        recyclerView.setAdapter(refreshAdapter);
        // Runs when setData came first. Both lists must be non-null, though either may be empty,
        // and initData right after repeats the call under its own check.
        if (parcelableArrayList != null && disAmountModelList != null) {
            refreshAdapter.setData(parcelableArrayList, disAmountModelList);
        }
        initData();
        initPullRefresh();
        return view;
    }

    public void setData(ArrayList<RecognitionBomDetailModle.ResultBean> list, List<DisAmountModel> disAmountModelList) {
        parcelableArrayList = list;
        this.disAmountModelList = disAmountModelList;
        initData();
    }

    private void initData() {
        // With no rows, or before onCreateView has built the adapter, nothing happens and the
        // counter keeps its old text. A setData made that early relies on onCreateView calling
        // this again.
        if (parcelableArrayList != null && parcelableArrayList.size() != 0) {
            if (refreshAdapter != null) {
                refreshAdapter.setData(parcelableArrayList, disAmountModelList);
                // For example, 7 result rows show as "7".
                allsize.setText(String.valueOf(parcelableArrayList.size()));
                refreshAdapter.setToSubstituteListClickListener(new RefreshAdapter.OnToSubstituteListClickListener() {
                    @Override
                    public void getPosition(int p) {
                        // Opens the substitute list only when the row has at least two
                        // substitutes. With zero or one substitute, or with a null row, product or
                        // list, a toast is shown instead.
                        if (parcelableArrayList.get(p) != null && parcelableArrayList.get(p).getProduct() != null && parcelableArrayList.get(p).getProduct().getSubstitute() != null && parcelableArrayList.get(p).getProduct().getSubstitute().size() > 1) {
                            Intent intent = new Intent(mActivity, SubstituteListActivity.class);
                            intent.putParcelableArrayListExtra("SubstituteList", (ArrayList<? extends Parcelable>) parcelableArrayList.get(p).getProduct().getSubstitute());
                            // The tapped row's position travels with the list under the key listp.
                            intent.putExtra("listp", p);
                            // Starting from the activity means the result goes to the activity's
                            // onActivityResult. 1001 marks this tab; the other tabs use 1002 to
                            // 1005.
                            mActivity.startActivityForResult(intent, 1001);
                        } else {
                            ToastUtil.showMessage("没有更多相似产品");
                        }
                    }
                });
                refreshAdapter.setSubstituteListitemClickListener(new RefreshAdapter.OnSubstituteListItemClickListener() {
                    @Override
                    public void getPosition(int p) {
                        // The detail address is a fixed page path with the row's product code
                        // appended. It opens with an empty title.
                        Intent intentInfoDetails = new Intent(mActivity, InfoDetailsActivity.class);
                        intentInfoDetails.putExtra("url", "http://search.vendor.example/Web/Index/index#/wechat/priceDetail/" + parcelableArrayList.get(p).getProduct().getNmdCode());
                        intentInfoDetails.putExtra("title", "");
                        mActivity.startActivity(intentInfoDetails);
                    }
                });
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads an int preference that defaults to 0 when unset. Only the value 2001 rebuilds the
        // screen, and it does so from the lists already held without refetching anything.
        if (PreferencesUtils.getInt(mActivity, "ResultCode", 0) == 2001) {
            initData();
        }
    }

    //初始化下拉刷新
    private void initPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only hides the spinner at once; no data is reloaded.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Later used for the adapter, the item decoration, the intents and the preference reads.
        mActivity = activity;
    }
}
