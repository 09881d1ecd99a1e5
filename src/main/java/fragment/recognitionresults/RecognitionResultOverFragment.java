/*
 * Lists recognition results in a pull-to-refresh RecyclerView and shows their count. setData may
 * come before or after onCreateView. initData loads the adapter only when the view exists and both
 * the result list and the companion list are non-empty, and it adds a callback that opens a
 * substitute list with request code 1004. onResume repeats that load when the stored flag is 2001.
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

public class RecognitionResultOverFragment extends Fragment {
    private Activity mActivity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshAdapter refreshAdapter;
    private TextView allsize;
    /**
     * Rows shown by the adapter. Adapter positions from clicks index straight into this list.
     */
    private ArrayList<RecognitionBomDetailModle.ResultBean> parcelableArrayList;
    /**
     * Must be non-null and non-empty too, or nothing is loaded.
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
        // mActivity comes from onAttach, which has already run.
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
        // Unlike the guard in onCreateView of the "all" fragment, this one also skips when either
        // list is empty. initData then repeats the same call.
        if (parcelableArrayList != null && disAmountModelList != null && parcelableArrayList.size() != 0 && disAmountModelList.size() != 0) {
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
        // All four conditions must hold. For example, 5 rows with an empty companion list leave
        // the adapter and the counter unchanged.
        if (parcelableArrayList != null && parcelableArrayList.size() != 0 && disAmountModelList != null && disAmountModelList.size() != 0) {
            if (refreshAdapter != null) {
                refreshAdapter.setData(parcelableArrayList, disAmountModelList);
                // The counter shows the row count, e.g. "5".
                allsize.setText(String.valueOf(parcelableArrayList.size()));
                refreshAdapter.setToSubstituteListClickListener(new RefreshAdapter.OnToSubstituteListClickListener() {
                    @Override
                    public void getPosition(int p) {
                        // Two or more substitutes open the list. Fewer than two, or a null row,
                        // product or list, shows the toast.
                        if (parcelableArrayList.get(p) != null && parcelableArrayList.get(p).getProduct() != null && parcelableArrayList.get(p).getProduct().getSubstitute() != null && parcelableArrayList.get(p).getProduct().getSubstitute().size() > 1) {
                            Intent intent = new Intent(mActivity, SubstituteListActivity.class);
                            intent.putParcelableArrayListExtra("SubstituteList", (ArrayList<? extends Parcelable>) parcelableArrayList.get(p).getProduct().getSubstitute());
                            // The row index goes along under listp next to the substitute list.
                            intent.putExtra("listp", p);
                            // Request code 1004 marks replies for this list in the activity's
                            // onActivityResult.
                            mActivity.startActivityForResult(intent, 1004);
                        } else {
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
        // Unset reads as 0. Only 2001 re-runs initData, and it uses the stored lists rather than
        // new data.
        if (PreferencesUtils.getInt(mActivity, "ResultCode", 0) == 2001) {
            initData();
        }
    }

    //初始化下拉刷新
    private void initPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only clears the spinner.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed by onCreateView and the callbacks, which all run after attach.
        mActivity = activity;
    }
}
