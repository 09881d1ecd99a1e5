/*
 * Shows recognition result items in a RecyclerView backed by RefreshAdapter, with a total count
 * and a pull-to-refresh gesture that only stops its spinner. The host passes both lists through
 * setData, which may come before or after the view exists. initData binds them only once the
 * adapter has been built in onCreateView and both lists are non-empty, so whichever of the two
 * calls comes last does the binding. onAttach, which the framework calls before onCreateView,
 * supplies the activity used by the adapter, the divider and the click handling. onResume rebinds
 * when a stored "ResultCode" preference equals 2001.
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

public class RecognitionResultUnderFragment extends Fragment {
    /**
     * Host activity saved in onAttach; it is the context for the adapter, the divider and the
     * substitute-list launch.
     */
    private Activity mActivity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshAdapter refreshAdapter;
    private TextView allsize;
    /**
     * Result items shown as rows; null until setData is called.
     */
    private ArrayList<RecognitionBomDetailModle.ResultBean> parcelableArrayList;
    /**
     * Amount entries handed to the adapter with the result items; nothing here checks that the two
     * list sizes agree.
     */
    private List<DisAmountModel> disAmountModelList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recognitionresultall, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recognitionresults_all_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.recognitionresults_all_swiperefresh);
        allsize = (TextView) view.findViewById(R.id.recognitionresults_all_size);
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        //设置分割线
        recyclerView.addItemDecoration(new RefreshItemDecoration(mActivity, RefreshItemDecoration.VERTICAL_LIST));
        // 设置刷新时动画的颜色，可以设置4个
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#F18D00"));
        // Placeholder listener; initPullRefresh replaces it at the end of onCreateView.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        //设置适配器
        refreshAdapter = new RefreshAdapter(mActivity);
        recyclerView.setAdapter(refreshAdapter);
        // Binds lists that setData delivered before the view existed; the initData call below
        // repeats the bind and also sets the count and the click listener.
        if (parcelableArrayList != null && disAmountModelList != null) {
            if (parcelableArrayList.size() != 0 && disAmountModelList.size() != 0) {
                refreshAdapter.setData(parcelableArrayList, disAmountModelList);
            }
        }
        initData();
        initPullRefresh();
        return view;
    }

    /**
     * Stores the lists and tries to bind at once; if the view is not created yet, refreshAdapter
     * is still null and the bind waits for onCreateView.
     */
    public void setData(ArrayList<RecognitionBomDetailModle.ResultBean> parcelableArrayList, List<DisAmountModel> disAmountModelList) {
        this.parcelableArrayList = parcelableArrayList;
        this.disAmountModelList = disAmountModelList;
        initData();

    }

    /**
     * Does nothing unless both lists are non-null and non-empty and the adapter exists. Otherwise
     * it hands both lists to the adapter, shows the item count (12 items display "12"), and
     * installs a click listener that opens the substitute list for the clicked row.
     */
    private void initData() {
        if (parcelableArrayList != null) {
            if (parcelableArrayList.size() != 0) {
                if (disAmountModelList != null) {
                    if (disAmountModelList.size() != 0) {
                        if (refreshAdapter != null) {
                            refreshAdapter.setData(parcelableArrayList, disAmountModelList);
                            allsize.setText(String.valueOf(parcelableArrayList.size()));
                            refreshAdapter.setToSubstituteListClickListener(new RefreshAdapter.OnToSubstituteListClickListener() {
                                @Override
                                public void getPosition(int position) {
                                    // Opens the list only when the row's product has more than one
                                    // substitute; a product with exactly one, none, or a null
                                    // substitute list gets a toast instead.
                                    if (parcelableArrayList.get(position) != null
                                            && parcelableArrayList.get(position).getProduct() != null
                                            && parcelableArrayList.get(position).getProduct().getSubstitute() != null && parcelableArrayList.get(position).getProduct().getSubstitute().size() > 1) {
                                        Intent intent = new Intent(mActivity, SubstituteListActivity.class);
                                        // The cast relies on the substitute list holding
                                        // Parcelable elements; the row position travels under
                                        // "listp".
                                        intent.putParcelableArrayListExtra("SubstituteList", (ArrayList<? extends Parcelable>) parcelableArrayList.get(position).getProduct().getSubstitute());
                                        intent.putExtra("listp", position);
                                        // Started from the activity, so the result with request
                                        // code 1005 arrives in the activity's onActivityResult,
                                        // not this fragment's.
                                        mActivity.startActivityForResult(intent, 1005);
                                    } else {
                                        ToastUtil.showMessage("没有更多相似产品");
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The preference defaults to 0, so no rebind happens unless 2001 has been stored.
        if (PreferencesUtils.getInt(mActivity, "ResultCode", 0) == 2001) {
            initData();
        }
    }

    private void initPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull loads nothing; it only clears the spinner right away.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
}
