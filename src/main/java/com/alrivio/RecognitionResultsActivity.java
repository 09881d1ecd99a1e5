/*
 * Shows the matching results of one BOM. It loads every row for the stored file id from the server
 * and sorts the rows into groups: all, matched, priced above the product's min price, priced at or
 * below it, and unmatched. Each group is one page of a ViewPager, kept in step with a horizontal
 * tab bar. onCreate builds the views and five fragments bound to empty lists, then starts the
 * request. The success callback parses the reply with Gson, classifies rows on a worker thread,
 * and posts counts, two percentage rings and two money totals back through a main-thread Handler.
 * onActivityResult later swaps a row's product for a chosen substitute and, for some groups,
 * recomputes that row's difference amount.
 */
package com.alrivio;

import adpter.ViewPagerFragmentAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import fragment.recognitionresults.RecognitionResultAllFragment;
import fragment.recognitionresults.RecognitionResultFailFragment;
import fragment.recognitionresults.RecognitionResultOverFragment;
import fragment.recognitionresults.RecognitionResultSuccessFragment;
import fragment.recognitionresults.RecognitionResultUnderFragment;

import java.util.ArrayList;
import java.util.List;

import modle.DisAmountModel;
import modle.RecognitionBomDetailModle;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiUrl;
import util.Arith;
import util.ErrorCode;
import util.MLog;
import util.OkHttp3Util;
import util.PreferencesUtils;
import util.ToastUtil;

import views.CustomRoundProgressView;
import views.LoadingDialog;
import views.horizontalnavigationbar.Channel;
import views.horizontalnavigationbar.HorizontalNavigationBar;
import views.horizontalnavigationbar.MyHorizontalNavigationBar;

/**
 * 功能：bom 识别结果界面
 */

public class RecognitionResultsActivity extends AppCompatActivity implements HorizontalNavigationBar.OnHorizontalNavigationSelectListener, ViewPager.OnPageChangeListener {
    private LinearLayout linearlayout_activity_businesscard_back;
    private MyHorizontalNavigationBar activity_RecognitionResult_navigation;
    private ViewPager viewpager_activity_RecognitionResult_viewpager;
    private ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    private TextView recognitionresults_disAmount;
    private TextView recognitionresults_amounts;
    private ArrayList<Channel> navigationBarsData;
    /**
     * The five fragments are created together with the activity so that initView can call setData
     * on them before the pager attaches them.
     */
    private RecognitionResultAllFragment allFragment=new RecognitionResultAllFragment();
    private RecognitionResultSuccessFragment  successFragment=new RecognitionResultSuccessFragment();
    private RecognitionResultFailFragment failFragment=new RecognitionResultFailFragment();
    private RecognitionResultOverFragment  overFragment=new RecognitionResultOverFragment();
    private RecognitionResultUnderFragment underFragment=new RecognitionResultUnderFragment();
    private List<Fragment> fragments;
    /**
     * Counts of matched and unmatched rows. They are kept as double so the rate divisions in the
     * posted Runnable give fractions rather than truncated integers.
     */
    private  double    match_success;

    private double   match_fail;
    /**
     * dis_amount sums the difference amounts of all over rows, and amount sums price × qty. Both
     * are rounded to 2 places after each addition and shown as plain text.
     */
    private double    dis_amount;
    private double   amount;
    /**
     * space_success counts matched rows priced above the product's minPrice (the over list), and
     * space_fail counts those at or below it (the under list). Matched rows lacking a usable
     * price, qty or minPrice are in neither.
     */
    private double    space_success;
    private double     space_fail;
    /**
     * Scratch value for one row's difference amount. It is reset to 0 at the start of each loop
     * step, set only on the over branch, and reused by onActivityResult.
     */
    private double rowDisAmount=0;

    /**
     * The group lists hold the same ResultBean objects as resultBeanslist, not copies, so editing
     * a row's product through one list changes it in every list containing that row.
     */
    private ArrayList<RecognitionBomDetailModle.ResultBean> match_successlist;
    private ArrayList<RecognitionBomDetailModle.ResultBean> match_faillist;
    private ArrayList<RecognitionBomDetailModle.ResultBean> overlist;
    private ArrayList<RecognitionBomDetailModle.ResultBean> underlist;

    private CustomRoundProgressView customRoundProgressView1;
    private CustomRoundProgressView customRoundProgressView2;
    private LoadingDialog progress;
    /**
     * Created along with the activity on the main thread, so Runnables posted to it from the
     * worker thread run where views may be touched.
     */
    private Handler handler=new Handler();
    /**
     * Starts empty for the first setData call, then is replaced wholesale by the parsed result
     * list. This is why allFragment is given setData again once loading ends.
     */
    private ArrayList<RecognitionBomDetailModle.ResultBean> resultBeanslist;
    /**
     * Each model list holds one DisAmountModel per row of its matching group list, at the same
     * index; onActivityResult relies on this when it updates the model at listp.
     */
    private List<DisAmountModel> disAmountModelList=new ArrayList<>();
    private List<DisAmountModel> disAmountModelListunder=new ArrayList<>();
    private List<DisAmountModel> disAmountModelListover=new ArrayList<>();
    private List<DisAmountModel> disAmountModelListsuccess=new ArrayList<>();
    private List<DisAmountModel> disAmountModelListmatchfail=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognitionresults);
        // Resets the stored ResultCode to 0 each time this screen is created.
        PreferencesUtils.putInt(RecognitionResultsActivity.this,"ResultCode",0);
        initView();
        // The BOM id comes from preferences; with no stored value the request is sent with id 0.
        long fileid=PreferencesUtils.getLong(this,"fileid",0);
        getBomeDetail(fileid);

    }

    /**
     * Wires views, tabs and the pager, binds the fragments to empty lists and shows the loading
     * dialog. It must run before getBomeDetail, whose callbacks use all of these fields.
     */
    private void initView() {
        recognitionresults_disAmount = (TextView) findViewById(R.id.recognitionresults_disAmount);
        recognitionresults_amounts = (TextView) findViewById(R.id.recognitionresults_amounts);
        customRoundProgressView1 = (CustomRoundProgressView) findViewById(R.id.recognitionresults_c1);
        customRoundProgressView2 = (CustomRoundProgressView) findViewById(R.id.recognitionresults_c2);
        activity_RecognitionResult_navigation = (MyHorizontalNavigationBar)findViewById(R.id.recognitionresults_navigation);
        viewpager_activity_RecognitionResult_viewpager = (ViewPager)findViewById(R.id.recognitionresults_viewpager);

        ImageView recognitionresults_back= (ImageView) findViewById(R.id.recognitionresults_back);
        recognitionresults_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // currentItem picks the page and the tab shown first. It indexes both the tab names and
        // the fragment list, so both must share one order.
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        activity_RecognitionResult_navigation.setChannelSplit(true);
        // Tab names come in array order, and tab i is tied to fragment i through select and
        // onPageSelected.
        navigationBarsData = getNavigationBarsData(R.array.arrays_businesscard_Names);
        activity_RecognitionResult_navigation.setChannelIndex(2);
        activity_RecognitionResult_navigation.setItems(navigationBarsData);
        activity_RecognitionResult_navigation.addOnHorizontalNavigationSelectListener(this);
        activity_RecognitionResult_navigation.setCurrentChannelItem(currentItem);

        // The order of adds fixes each page's index: 0 all, 1 success, 2 over, 3 under, 4 fail.
        fragments = new ArrayList();
        match_successlist = new ArrayList<>();
        resultBeanslist = new ArrayList<>();
        match_faillist = new ArrayList<>();
        overlist = new ArrayList<>();
        underlist = new ArrayList<>();
        fragments.add(allFragment);
        fragments.add(successFragment);
        fragments.add(overFragment);
        fragments.add(underFragment);
        fragments.add(failFragment);
        // Each fragment gets its lists before any data arrives. The group lists are later filled
        // in place, but the all list is replaced, so every fragment is handed its lists again
        // after classification.
        allFragment.setData(resultBeanslist,disAmountModelList);
        successFragment.setData(match_successlist,disAmountModelListsuccess);
        failFragment.setData(match_faillist,disAmountModelListmatchfail);
        overFragment.setData(overlist,disAmountModelListover);
        underFragment.setData(underlist,disAmountModelListunder);
        viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragments);
        viewpager_activity_RecognitionResult_viewpager.setAdapter(viewPagerFragmentAdapter);
        viewpager_activity_RecognitionResult_viewpager.setCurrentItem(currentItem);
        viewpager_activity_RecognitionResult_viewpager.addOnPageChangeListener(this);
        progress = null;
        if (progress == null) {
            progress = new LoadingDialog(this);
        }
        // Shown until the request finishes; dismissed on any status and in the failure callback.
        progress.show();


    }

    /**
     * Applies a substitute picked on another screen. resultCode 2001 carries position, the
     * substitute's index within the row's product, and listp, the row's index in the list chosen
     * by requestCode: 1001 all, 1002 success, 1003 fail, 1004 over, 1005 under.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.e("---------requestCode--------"+requestCode);
        MLog.e("---------resultCode--------"+resultCode);
        // Any other result code leaves every list and model unchanged.
        if (resultCode  == 2001) {
            int position = data.getIntExtra("position",0);
            int listp = data.getIntExtra("listp",0);
            MLog.e("---------position--------"+position);
            MLog.e("---------listp--------"+listp);
            if (requestCode == 1001) {
                // The substitute's brand, difference amount, data code name, description, min
                // price and product number are copied onto the row's product in place.
                RecognitionBomDetailModle.ResultBean.ProductBean.SubstituteBean  substituteBeanall = resultBeanslist.get(listp).getProduct().getSubstitute().get(position);
                RecognitionBomDetailModle.ResultBean.ProductBean productBeanall = resultBeanslist.get(listp).getProduct();
                productBeanall.setBrandName(substituteBeanall.getBrandName());
                productBeanall.setDisAmount(substituteBeanall.getDisAmount());
                productBeanall.setDataCodeName(substituteBeanall.getDataCodeName());
                productBeanall.setNmdDesc(substituteBeanall.getNmdDesc());
                productBeanall.setMinPrice(substituteBeanall.getMinPrice());
                productBeanall.setProductNo(substituteBeanall.getProductNo());
                // The row amount is recomputed only when price and qty parse as numbers and the
                // new min price is nonzero and below the price. For example, qty 10, price 2.5 and
                // min 1.8 give 10 × 0.7 = 7.0, written to the model at listp; otherwise the old
                // amount stays.
                if(resultBeanslist.get(listp).getPrice()!=null&&Arith.isDoubleOrFloat(resultBeanslist.get(listp).getPrice())) {
                    if (substituteBeanall.getMinPrice()!=0&&(substituteBeanall.getMinPrice()<Double.parseDouble(resultBeanslist.get(listp).getPrice()))&&resultBeanslist.get(listp).getQty()!=null&&Arith.isDoubleOrFloat(resultBeanslist.get(listp).getQty())) {
                        try {
                            rowDisAmount=Arith.toFix(Arith.mul(Double.parseDouble(resultBeanslist.get(listp).getQty()),Arith.sub(Double.parseDouble(resultBeanslist.get(listp).getPrice()), substituteBeanall.getMinPrice())), 2);
                            disAmountModelList.get(listp).setDisAmount(String.valueOf(rowDisAmount));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Hands the fragment its lists again after the edit.
                allFragment.setData(resultBeanslist,disAmountModelList);

            }
            // Same steps as 1001, applied to the success list and its model list.
            if (requestCode == 1002) {
                RecognitionBomDetailModle.ResultBean.ProductBean.SubstituteBean  substituteBean = match_successlist.get(listp).getProduct().getSubstitute().get(position);
                RecognitionBomDetailModle.ResultBean.ProductBean productBean = match_successlist.get(listp).getProduct();
                productBean.setBrandName(substituteBean.getBrandName());
                productBean.setDisAmount(substituteBean.getDisAmount());
                productBean.setDataCodeName(substituteBean.getDataCodeName());
                productBean.setNmdDesc(substituteBean.getNmdDesc());
                productBean.setMinPrice(substituteBean.getMinPrice());
                productBean.setProductNo(substituteBean.getProductNo());
                if(match_successlist.get(listp).getPrice()!=null&&Arith.isDoubleOrFloat(match_successlist.get(listp).getPrice())) {
                    if (substituteBean.getMinPrice()!=0&&(substituteBean.getMinPrice()<Double.parseDouble(match_successlist.get(listp).getPrice()))&&match_successlist.get(listp).getQty()!=null&&Arith.isDoubleOrFloat(match_successlist.get(listp).getQty())) {
                        try {
                            rowDisAmount=Arith.toFix(Arith.mul(Double.parseDouble(match_successlist.get(listp).getQty()),Arith.sub(Double.parseDouble(match_successlist.get(listp).getPrice()), substituteBean.getMinPrice())), 2);
                            disAmountModelListsuccess.get(listp).setDisAmount(String.valueOf(rowDisAmount));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                successFragment.setData(match_successlist,disAmountModelListsuccess);

            }
            // The fail list only takes the substitute's product fields; its difference amount is
            // not recalculated.
            if (requestCode == 1003) {

                RecognitionBomDetailModle.ResultBean.ProductBean.SubstituteBean  substituteBean = match_faillist.get(listp).getProduct().getSubstitute().get(position);
                RecognitionBomDetailModle.ResultBean.ProductBean productBean = match_faillist.get(listp).getProduct();
                productBean.setBrandName(substituteBean.getBrandName());
                productBean.setDisAmount(substituteBean.getDisAmount());
                productBean.setDataCodeName(substituteBean.getDataCodeName());
                productBean.setNmdDesc(substituteBean.getNmdDesc());
                productBean.setMinPrice(substituteBean.getMinPrice());
                productBean.setProductNo(substituteBean.getProductNo());
                failFragment.setData(match_faillist,disAmountModelListmatchfail);

            }

            // Same steps as 1001, applied to the over list and its model list.
            if(requestCode == 1004) {
                RecognitionBomDetailModle.ResultBean.ProductBean.SubstituteBean  substituteBean = overlist.get(listp).getProduct().getSubstitute().get(position);
                RecognitionBomDetailModle.ResultBean.ProductBean productBean = overlist.get(listp).getProduct();
                productBean.setBrandName(substituteBean.getBrandName());
                productBean.setDisAmount(substituteBean.getDisAmount());
                productBean.setDataCodeName(substituteBean.getDataCodeName());
                productBean.setNmdDesc(substituteBean.getNmdDesc());
                productBean.setMinPrice(substituteBean.getMinPrice());
                productBean.setProductNo(substituteBean.getProductNo());
                if(overlist.get(listp).getPrice()!=null&&Arith.isDoubleOrFloat(overlist.get(listp).getPrice())) {
                    if(substituteBean.getMinPrice()!=0&&(substituteBean.getMinPrice()<Double.parseDouble(overlist.get(listp).getPrice()))&&overlist.get(listp).getQty()!=null&&Arith.isDoubleOrFloat(overlist.get(listp).getQty())) {

                        try {
                            rowDisAmount=Arith.toFix(Arith.mul(Double.parseDouble(overlist.get(listp).getQty()),Arith.sub(Double.parseDouble(overlist.get(listp).getPrice()), substituteBean.getMinPrice())), 2);
                            disAmountModelListover.get(listp).setDisAmount(String.valueOf(rowDisAmount));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                overFragment.setData(overlist,disAmountModelListover);
            }
            // Like 1003, the under list takes the product fields but not a new amount.
            if(requestCode == 1005)  {

                RecognitionBomDetailModle.ResultBean.ProductBean.SubstituteBean  substituteBean = underlist.get(listp).getProduct().getSubstitute().get(position);
                RecognitionBomDetailModle.ResultBean.ProductBean productBean = underlist.get(listp).getProduct();
                productBean.setBrandName(substituteBean.getBrandName());
                productBean.setDisAmount(substituteBean.getDisAmount());
                productBean.setDataCodeName(substituteBean.getDataCodeName());
                productBean.setNmdDesc(substituteBean.getNmdDesc());
                productBean.setMinPrice(substituteBean.getMinPrice());
                productBean.setProductNo(substituteBean.getProductNo());

                underFragment.setData(underlist,disAmountModelListunder);

            }

        }

    }
    /**
     * 获取bom详情
     *
     * @param id bom的ID
     */
    private void getBomeDetail(long id) {
        // Posts the BOM id as form field id to the matchAll endpoint; the reply is handled by the
        // listener below.
        String url = ApiUrl.HOST_URL + "/pmc/bom/matchAll";
        MLog.e("--------------url-------------------" + url);
        FormBody formBody = new FormBody.Builder()
                .add("id", String.valueOf(id))
                .build();

        OkHttp3Util.postJsonLogin(formBody, url, RecognitionResultsActivity.this, new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) throws JSONException {
                String status = new JSONObject(json).getString("status");
                // Any status other than 000000 closes the dialog and shows the message ErrorCode
                // maps for that status; no rows are classified.
                if (!"000000".equals(status)) {
                    progress.dismiss();
                    ToastUtil.showMessage(ErrorCode.getCodeName(status));
                } else {
                    Gson gson = new Gson();
                    RecognitionBomDetailModle recognitionBomDetailModle = gson.fromJson(json, RecognitionBomDetailModle.class);
                    // Replaces the field with the parsed rows; the fragments keep the earlier list
                    // until the posted Runnable calls setData.
                    resultBeanslist = (ArrayList<RecognitionBomDetailModle.ResultBean>) recognitionBomDetailModle.getResult();
                    progress.dismiss();
                    // Classification runs off the UI thread and touches no views; every view
                    // update is posted back through handler.
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                        try {
                        // Null or empty results skip the loop and the post, so no rates or totals
                        // are shown and setData is not repeated.
                        if(resultBeanslist!=null&&resultBeanslist.size()!=0) {
                            MLog.e("--------------resultBeans.size()-------------------" + resultBeanslist.size());
                            for (int i = 0; i < resultBeanslist.size(); i++) {
                                RecognitionBomDetailModle.ResultBean resultBean;
                                // Each row gets three fresh models. disAmountModel serves the all
                                // list and is also put in the fail list. disAmountModelover serves
                                // the over list. disAmountModelsuccess serves the success list and
                                // is also put in the under list.
                                rowDisAmount=0;
                                DisAmountModel disAmountModel=new DisAmountModel();
                                DisAmountModel disAmountModelover=new DisAmountModel();
                                DisAmountModel disAmountModelsuccess=new DisAmountModel();
                                resultBean = resultBeanslist.get(i);
                                // A null row still counts as failed and still gets an all-list
                                // model, with amount 0.
                                if(resultBean!=null) {
                                    // The grand total adds price × qty for every row with a
                                    // numeric nonzero price and a numeric qty, whether or not it
                                    // matched, and rounds the total to 2 places after each
                                    // addition.
                                    if (resultBean.getPrice() != null&&!resultBean.getPrice().equals("")&&Arith.isDoubleOrFloat(resultBean.getPrice())) {
                                        double priceparseDouble = Double.parseDouble(resultBean.getPrice());
                                        if (priceparseDouble != 0&&Arith.isDoubleOrFloat(resultBean.getQty())) {
                                            String resultBeanQty = resultBean.getQty();
                                            // A non-numeric qty leaves the row out of the total
                                            // instead of ending the loop in the outer catch.
                                            double qtyparseDouble = Double.parseDouble(resultBeanQty);
                                            amount = Arith.toFix(Arith.add(amount, Arith.mul(priceparseDouble, qtyparseDouble)), 2);
                                            MLog.e("---amount---------------"+amount);
                                        }
                                    }
                                    // A row with no product, or whose product has a null
                                    // productNo, counts as failed; any non-null productNo counts
                                    // as matched.
                                    if (resultBean.getProduct() != null) {
                                        RecognitionBomDetailModle.ResultBean.ProductBean productBean = resultBean.getProduct();
                                        if (productBean.getProductNo() == null) {
                                            match_fail++;
                                            match_faillist.add(resultBean);
                                            disAmountModelListmatchfail.add(disAmountModel);

                                        } else {
                                            match_success++;
                                            match_successlist.add(resultBean);
                                            // A matched row goes to over or under only when price
                                            // is numeric and nonzero, qty is numeric and
                                            // non-empty, and minPrice is nonzero; otherwise it
                                            // sits only in the success list.
                                            if(resultBean.getPrice() != null&&!resultBean.getPrice().equals("")&&Arith.isDoubleOrFloat(resultBean.getPrice())){
                                                double priceparseDouble = Double.parseDouble(resultBean.getPrice());
                                                MLog.e("--------------resultBeanPrice-------------------" + resultBean.getPrice());
                                                MLog.e("--------------resultBean.getQty()-------------------" + resultBean.getQty());
                                                MLog.e("--------------resultBeanQty-------------------" + (priceparseDouble != 0));
                                                MLog.e("--------------qtyparseDouble-------------------" + (resultBean.getQty() != null));
                                                MLog.e("--------------productBean.getMinPrice()-------------------" + !"".equals(resultBean.getQty()));
                                                MLog.e("--------------productBean.getMinPrice()-------------------" + Arith.isDoubleOrFloat(resultBean.getQty()));

                                                if(priceparseDouble != 0&&resultBean.getQty()!=null&&!resultBean.getQty().equals("")&&Arith.isDoubleOrFloat(resultBean.getQty())){
                                                    String resultBeanQty = resultBean.getQty();
                                                    double qtyparseDouble = Double.parseDouble(resultBeanQty);
                                                    MLog.e("--------------resultBeanQty-------------------" + resultBeanQty);
                                                    MLog.e("--------------qtyparseDouble-------------------" + qtyparseDouble);
                                                    MLog.e("--------------productBean.getMinPrice()-------------------" + productBean.getMinPrice());
                                                    if (productBean.getMinPrice() != 0) {
                                                        // Example: price 3, qty 100 and minPrice 2.4 put the
                                                        // row in over, with 100 × 0.6 = 60.0 added to
                                                        // dis_amount. A minPrice of 3 or more puts it in
                                                        // under with amount 0.
                                                        if (priceparseDouble > productBean.getMinPrice()) {
                                                            space_success++;
                                                            overlist.add(resultBean);
                                                            if(Arith.isDoubleOrFloat(resultBeanQty)) {
                                                                rowDisAmount = Arith.toFix(Arith.mul(qtyparseDouble, Arith.sub(priceparseDouble, productBean.getMinPrice())), 2);
                                                                MLog.e("---disAmountHtml-------------------------"+rowDisAmount);
                                                                disAmountModelover.setDisAmount(String.valueOf(rowDisAmount));
                                                                disAmountModelListover.add(disAmountModelover);
                                                                dis_amount = Arith.toFix(Arith.add(dis_amount, rowDisAmount), 2);
                                                                MLog.e("---dis_amount-----------------------------------------------------------------------"+dis_amount);
                                                            }
                                                        } else {
                                                            space_fail++;
                                                            underlist.add(resultBean);
                                                            // The under list receives the success model object
                                                            // itself, so the amount set on it after this block
                                                            // (0 here) shows in both lists.
                                                            disAmountModelListunder.add(disAmountModelsuccess);
                                                        }
                                                    }
                                                }
                                            }

                                            // Set after the branches, so the success model carries
                                            // this row's over amount, or 0 for any row that is not
                                            // over.
                                            disAmountModelsuccess.setDisAmount(String.valueOf(rowDisAmount));
                                            disAmountModelsuccess.setPosition(i);
                                            disAmountModelListsuccess.add(disAmountModelsuccess);
                                        }
                                    } else {
                                        match_fail++;
                                        match_faillist.add(resultBean);
                                        disAmountModelListmatchfail.add(disAmountModel);
                                    }
                                }else{
                                    match_fail++;
                                    match_faillist.add(resultBean);
                                    disAmountModelListmatchfail.add(disAmountModel);

                                }
                                // The all-list model always gets the row's final rowDisAmount and
                                // its index i. For failed rows the amount is 0, and this same
                                // object also sits in the fail list.
                                disAmountModel.setDisAmount(String.valueOf(rowDisAmount));
                                disAmountModel.setPosition(i);
                                disAmountModelList.add(disAmountModel);
                            }
                            MLog.e ("---------------------------------------------------------------------------------------------------");
                            // Counts and lists are complete at this point; the rings, totals and
                            // fragment updates are posted to the main thread.
                            handler .post( new Runnable() {
                                @Override
                                public void run() {
                                    MLog.e("--------------match_success-------------------" + match_success);
                                    MLog.e("--------------space_fail-------------------" + space_fail);
                                    MLog.e("--------------dis_amount-------------------" + dis_amount);
                                    MLog.e("--------------amount-------------------" + amount);
                                    MLog.e("--------------match_fail-------------------" + match_fail);

                                    try {
                                        // resultBeanslist is non-empty here because the post lies
                                        // inside the size check. For example, 7 matched out of 10
                                        // rows gives 0.7, shown as 70 percent.
                                        double matchRate = Arith.toFix(match_success / resultBeanslist.size(), 4);
                                        customRoundProgressView1.setProgress((float) matchRate);
                                        customRoundProgressView1.setText(Arith.toFix(matchRate * 100, 2) + "%匹配");
                                        customRoundProgressView1.seBelowText("成功的物料");
                                        MLog.e("--------------rate1-------------------" + matchRate);
                                        double overRate = 0;
                                        // overRate is over rows divided by over plus under rows,
                                        // left at 0 when neither group has rows. For example, 3
                                        // over and 1 under give 0.75.
                                        if (space_fail + space_success > 0) {
                                            overRate = Arith.toFix(space_success / (space_fail + space_success), 4);
                                        }
                                        customRoundProgressView2.setProgress((float) overRate);
                                        customRoundProgressView2.setText(Arith.toFix(overRate * 100, 2) + "%采购价");
                                        customRoundProgressView2.seBelowText("高于豆小秘");
                                        MLog.e("--------------rate2-------------------" + overRate);
                                        recognitionresults_disAmount.setText("" + dis_amount);
                                        recognitionresults_amounts.setText("" + amount);
                                        // The all fragment must be given the new list reference;
                                        // the group fragments receive the same lists they already
                                        // hold, now filled.
                                        allFragment.setData(resultBeanslist,disAmountModelList);
                                        successFragment.setData(match_successlist,disAmountModelListsuccess);
                                        failFragment.setData(match_faillist,disAmountModelListmatchfail);
                                        overFragment.setData(overlist,disAmountModelListover);
                                        underFragment.setData(underlist,disAmountModelListunder);

                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    }).start();


                }
            }

            @Override
            public void onDownFailure() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                ToastUtil.showMessage("网络错误，请稍候重试");
            }
        });

    }

    /**
     * Builds one Channel per string in the array resource, keeping its order, which must match the
     * fragment order set in initView.
     */
    private ArrayList<Channel> getNavigationBarsData(int id) {
        ArrayList<Channel> items = new ArrayList<>();
        String[] navigationNames = this.getResources().getStringArray(id);
        for (int i = 0; i < navigationNames.length; i++) {
            Channel channel = new Channel();
            channel.setChannelName(navigationNames[i]);
            items.add(channel);
        }
        return items;
    }
    @Override
    public void select(int index) {
        // A tab tap moves the pager to the page at the same index.
        viewpager_activity_RecognitionResult_viewpager.setCurrentItem(index);
    }

    /**
     * Required by the page-change listener; only page selection is acted on.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping pages keeps the highlighted tab at the same index as the page.
        activity_RecognitionResult_navigation.setCurrentChannelItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
