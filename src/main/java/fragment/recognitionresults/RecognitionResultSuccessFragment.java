/*
 * Lists recognition results in a pull-to-refresh RecyclerView and shows how many there are.
 * Results can be given through setData at any point in the lifecycle: they are stored, and
 * initData fills the adapter once it exists, provided both the result list and the companion list
 * have entries. initData also registers a callback that opens a substitute list with request code
 * 1002. onResume reloads from the stored lists when the preference flag reads 2001.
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

public class RecognitionResultSuccessFragment extends Fragment {
    private Activity mActivity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshAdapter refreshAdapter;
    private TextView allsize;
    /**
     * Current rows. Click callbacks look up rows here by adapter position.
     */
    private ArrayList<RecognitionBomDetailModle.ResultBean> parcelableArrayList;
    /**
     * Has to hold at least one entry for anything to be shown.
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
        // Uses the activity stored in onAttach, which precedes this call.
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
        // Skips unless both lists are non-null and non-empty. The initData call just after sets
        // the same data again under the same test.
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
        // If setData runs before onCreateView, the adapter is still null and the lists are only
        // stored until the view is created.
        if (parcelableArrayList != null && parcelableArrayList.size() != 0 && disAmountModelList != null && disAmountModelList.size() != 0) {
            if (refreshAdapter != null) {
                refreshAdapter.setData(parcelableArrayList, disAmountModelList);
                // For example, 4 rows set the counter to "4".
                allsize.setText(String.valueOf(parcelableArrayList.size()));
                refreshAdapter.setToSubstituteListClickListener(new RefreshAdapter.OnToSubstituteListClickListener() {
                    @Override
                    public void getPosition(int p) {
                        // Substitute lists of size 0 or 1 count as nothing more to show and
                        // produce a toast. Size 2 and up opens the list.
                        if (parcelableArrayList.get(p) != null && parcelableArrayList.get(p).getProduct() != null && parcelableArrayList.get(p).getProduct().getSubstitute() != null && parcelableArrayList.get(p).getProduct().getSubstitute().size() > 1) {
                            Intent intent = new Intent(mActivity, SubstituteListActivity.class);
                            intent.putParcelableArrayListExtra("SubstituteList", (ArrayList<? extends Parcelable>) parcelableArrayList.get(p).getProduct().getSubstitute());
                            // The row position is sent under listp along with the substitutes.
                            intent.putExtra("listp", p);
                            // Request code 1002 lets the activity's onActivityResult recognise
                            // results coming from this list.
                            mActivity.startActivityForResult(intent, 1002);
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
        // The default of 0 covers an unset key. The value 2001 re-runs initData on the data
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
                // Ends the refresh indicator immediately; the list is not reloaded.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attach comes before onCreateView, so every later use sees a non-null activity.
        mActivity = activity;
    }
}
