/*
 * Home screen fragment with an auto-turning banner carousel above a list of suggested products. On
 * every resume it scrolls the page, attaches a reused CycleViewPager as a child fragment and wires
 * the search bar. It then fires two network requests: one for banner data, which feeds the
 * carousel, and one for suggestions, which builds the list adapter. The banner models, ADInfo
 * entries and banner views are fields shared between the request callback and the click listener,
 * so they are refilled in place rather than replaced. Every context use goes through mActivity,
 * which onAttach sets.
 */
package fragment;

import adpter.HomeListAdpter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import application.GApplication;

import com.alrivio.HomeSearchActivity;
import com.alrivio.InfoDetailsActivity;
import com.alrivio.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modle.HomeCycleViewModel;
import modle.HomeCycleViewModelInterface;
import modle.HomeSuggestsModle;
import modle.request.HomeCycleViewModelRequest;

import okhttp3.FormBody;

import org.json.JSONException;

import util.ApiUrl;
import util.ErrorCode;
import util.NoDoubleClickUtils;
import util.OkHttp3Util;
import util.ToastUtil;

import views.HomeFragmentScrollView;
import views.SpreadListView;
import views.viewpapercycle.ADInfo;
import views.viewpapercycle.CycleViewPager;
import views.viewpapercycle.ViewFactory;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the context for requests, adapters and started activities, so
     * everything here assumes the fragment is attached.
     */
    private Activity                                                      mActivity;

    private HomeFragmentScrollView                                        homeFragmentScrollView;
    private CycleViewPager                                                cycleViewPager;
    private LinearLayout                                                  linearlayout_fragment_home_new_statusBar_layout;
    private RelativeLayout                                                relativelayout_fragment_home_new_search;
    private SpreadListView                                                listView;


    /**
     * Refilled by the banner callback and read by the banner click listener; entry i holds the
     * model whose image URL became banner i.
     */
    private List<HomeCycleViewModel.ResultBean.DataBean>                  homeCycleViewModels;
    /**
     * Both lists are emptied and rebuilt by initialize on every banner refresh, so the pager
     * always receives one current set.
     */
    private List<ADInfo>                                                  infos                          = new ArrayList<>();
    private List<ImageView>                                               bannerViews                    = new ArrayList<>();
    private HomeListAdpter homeListAdpter;

    /**
     * Handles banner taps and opens the tapped banner's page with its own title.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position) {
            // Taps are acted on only in cycle mode, which initialize switches on.
            if (cycleViewPager.isCycle()) {
                // The model list is indexed at position minus one, so the position reported here
                // is treated as one-based against the real banners.
                HomeCycleViewModel.ResultBean.DataBean homeCycleViewModel = homeCycleViewModels.get(position-1);
                String url   = homeCycleViewModel.getUrl();
                String title = homeCycleViewModel.getTitle();

                Intent intentBannerInfoDetails = new Intent(mActivity, InfoDetailsActivity.class);
                intentBannerInfoDetails.putExtra("url", url);
                intentBannerInfoDetails.putExtra("title",title);
                mActivity.startActivity(intentBannerInfoDetails);

            }


        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views are looked up here; data binding waits for onResume, so it reruns each
        // time the fragment comes back.
        View view = inflater.inflate(R.layout.fragment_home, null);
        homeFragmentScrollView                            =   (HomeFragmentScrollView)view.findViewById(R.id.homeFragmentScrollView);
        linearlayout_fragment_home_new_statusBar_layout   =   (LinearLayout)view.findViewById(R.id.linearlayout_fragment_home_new_statusBar_layout);
        relativelayout_fragment_home_new_search           =   (RelativeLayout)view.findViewById(R.id.relativelayout_fragment_home_new_search);
        listView                                          =   (SpreadListView) view.findViewById(R.id.home_list);

        return view;
    }

    private void getSuggestsList() {

        // Posts the form and parses the JSON reply with Gson into HomeSuggestsModle; a fresh
        // adapter replaces the old one on each success.
        String url = ApiUrl.HOST_URL + "/pmc/suggests";
        FormBody formBody = new FormBody.Builder().add("userId", "").build();
        OkHttp3Util.postJson(formBody, url, new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) throws JSONException {
                Gson gson = new Gson();
                HomeSuggestsModle homeSuggestsModle = gson.fromJson(json, HomeSuggestsModle.class);
                String status = homeSuggestsModle.getStatus();
                // "000000" is the success status; any other status is shown as a toast through
                // ErrorCode's name lookup, and the list is left unchanged.
                if (!"000000".equals(status)){
                    ToastUtil.showMessage(ErrorCode.getCodeName(status));
                }else{
                    HomeSuggestsModle.ResultBean homeSuggestsModleResult = homeSuggestsModle.getResult();
                    // Kept final so the item click listener reads the same list the adapter
                    // displays, which keeps positions aligned.
                    final List<HomeSuggestsModle.ResultBean.DataBean> data =  homeSuggestsModleResult.getData();
                    homeListAdpter = new HomeListAdpter(mActivity, data);
                    listView.setAdapter(homeListAdpter);

                    homeListAdpter.setOnHomeListClickListener(new HomeListAdpter.OnHomeListClickListener() {
                        @Override
                        public void getPosition(int position) {
                            Intent intentInfoDetails = new Intent(mActivity,InfoDetailsActivity.class);
                            intentInfoDetails.putExtra("url",   "http://shop.example/Web/Index/index#/wechat/priceDetail/" +data.get(position).getNmdCode());
                            intentInfoDetails.putExtra("title", "");
                            mActivity.startActivity(intentInfoDetails);
                        }
                    });


                }
            }

            @Override
            public void onDownFailure() {
                // On network failure only a toast appears, and any previous adapter stays in
                // place.
                ToastUtil.showMessage("网络错误，请稍候重试");
            }
        });
    }



    private void initData(){

        // Scrolls to y = 20 on every resume, before the pager is attached.
        homeFragmentScrollView.smoothScrollTo(0, 20);
        // Made once and kept across resumes, so the banners still shown find their models until
        // the banner callback refills it.
        if (homeCycleViewModels == null){
            homeCycleViewModels = new ArrayList<>();
        }

        // Made once and reused, so the banner callback and click listener always refer to the
        // instance that is on screen.
        if (cycleViewPager == null){
            cycleViewPager = new CycleViewPager();
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses replace rather than add, so repeated resumes keep one pager in the container.
        fragmentTransaction.replace(R.id.linearlayout_fragment_home_new_cycle_viewpager, cycleViewPager);
        fragmentTransaction.commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        // initData must run before the banner request, because the callback writes to
        // homeCycleViewModels and cycleViewPager, which are created there.
        initData();
        initEvent();
        getCycleViewPagerDataRequest();
        getSuggestsList();
    }

    private void initEvent(){
        relativelayout_fragment_home_new_search.setOnClickListener(this);
    }


    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        mActivity  = act;
    }

    private  void getCycleViewPagerDataRequest(){

        HomeCycleViewModelRequest.getHomeCycleViewModelRequest(mActivity, new HomeCycleViewModelInterface() {
            @Override
            public void passHomeCycleViewModels(List<HomeCycleViewModel.ResultBean.DataBean> list) {
                // A null or empty reply is ignored, so the current banners stay; this also ensures
                // initialize always gets at least one URL.
                if (list != null && list.size() >0){
                    homeCycleViewModels.clear();
                    homeCycleViewModels.addAll(list);

                    // URLs are copied in list order, so index i here matches index i of
                    // homeCycleViewModels.
                    String[] strings = new String[list.size()];
                    for (int i = 0 ; i<list.size() ;i++){
                        strings[i] = list.get(i).getImageUrl();
                    }

                    initialize(strings);
                }



            }
        });


    }

    /**
     * 初始化轮播广告
     */
    private void initialize(String[] imageUrls) {

        // removeAll with the list itself empties it in place, so the references passed to the
        // pager earlier stay the same objects.
        infos.removeAll(infos);
        bannerViews.removeAll(bannerViews);


        for (int i = 0; i < imageUrls.length; i++) {
            ADInfo info = new ADInfo();
            info.setUrl(imageUrls[i]);
            info.setContent("图片-->" + i);
            infos.add(info);
        }
        // Pads the views for wrap-around: the last banner first, then every banner, then the
        // first. URLs A, B, C give infos A, B, C and views C, A, B, C, A, so there are five views
        // for three infos. The first view is built with the application context and the others
        // with the activity.
        bannerViews.add(ViewFactory.getImageView(GApplication.getInstance(), infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            bannerViews.add(ViewFactory.getImageView(mActivity, infos.get(i).getUrl()));
        }
        bannerViews.add(ViewFactory.getImageView(mActivity, infos.get(0).getUrl()));
        try {
            // Cycle mode is switched on before the data is set; the click listener checks this
            // flag before it opens any banner.
            cycleViewPager.setCycle(true);
            cycleViewPager.setData(bannerViews, infos, mAdCycleViewListener);
            cycleViewPager.setWheel(true);
            cycleViewPager.setTime(2000);
            cycleViewPager.setIndicatorCenter();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_fragment_home_new_search:
                // The guard stops a quick second tap from opening HomeSearchActivity twice.
                if (!NoDoubleClickUtils.isFastDoubleClick()) {
                    Intent searchintent = new Intent(mActivity, HomeSearchActivity.class);
                    mActivity.startActivity(searchintent);
                }

                break;
        }

    }
}
