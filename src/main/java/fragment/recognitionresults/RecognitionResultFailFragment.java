/*
 * Shows the rows handed to it as a list in a pull-to-refresh RecyclerView, with a row counter.
 * Data can arrive through setData before or after onCreateView. The lists wait in fields until the
 * adapter exists, and initData then loads them and wires the substitute-list callback. This
 * fragment has no detail-page callback, and onResume reruns initData when the stored flag equals
 * 2001.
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

import com.alrivio.R;
import com.alrivio.SubstituteListActivity;

import java.util.ArrayList;
import java.util.List;

import modle.DisAmountModel;
import modle.RecognitionBomDetailModle;

import util.PreferencesUtils;
import util.ToastUtil;

import views.RefreshItemDecoration;

public class RecognitionResultFailFragment extends Fragment {
    private Activity mActivity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshAdapter refreshAdapter;
    private TextView allsize;
    /**
     * Result rows kept between setData and view creation. Click positions index into this list.
     */
    private ArrayList<RecognitionBomDetailModle.ResultBean> parcelableArrayList;
    /**
     * Passed to the adapter as is; here it may be null or empty without hiding the results.
     */
    private List<DisAmountModel> disAmountModelList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recognitionresultall, null);
        recyclerView = view.findViewById(R.id.recognitionresults_all_listview);
        swipeRefreshLayout = view.findViewById(R.id.recognitionresults_all_swiperefresh);
        allsize = view.findViewById(R.id.recognitionresults_all_size);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Relies on onAttach having already stored mActivity.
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
        // Both lists must be non-null, but empty ones are allowed here. initData below then sets
        // the same data again under its own check.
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
        // Does nothing until there is at least one row and the adapter exists. An early setData
        // therefore only stores the lists.
        if (parcelableArrayList != null && parcelableArrayList.size() != 0) {
            if (refreshAdapter != null) {
                refreshAdapter.setData(parcelableArrayList, disAmountModelList);
                // For example, 3 rows give the text "3".
                allsize.setText(String.valueOf(parcelableArrayList.size()));
                refreshAdapter.setToSubstituteListClickListener(new RefreshAdapter.OnToSubstituteListClickListener() {
                    @Override
                    public void getPosition(int p) {
                        // Needs at least two substitutes to open the list. A single substitute,
                        // none, or a null link in the chain shows a toast.
                        if (parcelableArrayList.get(p)!=null && parcelableArrayList.get(p).getProduct()!=null && parcelableArrayList.get(p).getProduct().getSubstitute()!=null && parcelableArrayList.get(p).getProduct().getSubstitute().size()>1){
                            Intent intent = new Intent(mActivity, SubstituteListActivity.class);
                            intent.putParcelableArrayListExtra("SubstituteList", (ArrayList<? extends Parcelable>) parcelableArrayList.get(p).getProduct().getSubstitute());
                            intent.putExtra("listp", p);
                            // Started from the activity with code 1003, so the activity's
                            // onActivityResult can tell this list apart from the codes 1001, 1002
                            // and 1004 used by the sibling fragments.
                            mActivity.startActivityForResult(intent, 1003);
                        }else {
                            ToastUtil.showMessage("没有更多相似产品");
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Value 0 is used when the preference is unset. Only 2001 re-runs initData on the lists
        // already held.
        if (PreferencesUtils.getInt(mActivity, "ResultCode", 0) == 2001) {
            initData();
        }
    }

    //初始化下拉刷新
    private void initPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the refresh spinner straight away; nothing is fetched.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onCreateView runs, so view setup can use it.
        mActivity = activity;
    }
}
