/*
 * Shows the substitute products handed in by the caller and lets the user act on one of them in
 * two ways. Choosing a substitute returns result 2001 with the chosen position and the caller's
 * "listp" value, then closes the screen. Tapping an item opens its detail web page in
 * InfoDetailsActivity. The "ResultCode" preference is set to 0 on entry and to 2001 only on a
 * pick, so it matches the activity result.
 */
package com.alrivio;

import adpter.SubsitituteListAdpter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import modle.RecognitionBomDetailModle;

import util.MLog;
import util.PreferencesUtils;

public class SubstituteListActivity extends AppCompatActivity {

    /**
     * Index supplied by the caller and sent back unchanged with a pick; it is 0 when the extra is
     * absent.
     */
    private int listp;
    private ArrayList<RecognitionBomDetailModle.ResultBean.ProductBean.SubstituteBean> substituteList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitutelist);

        // Cleared here so that only a pick in the callback below leaves 2001 stored; backing out
        // with the arrow keeps it at 0.
        PreferencesUtils.putInt(this, "ResultCode", 0);

        ImageView substituteList_back = (ImageView) findViewById(R.id.substituteList_back);
        substituteList_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // The same list backs the adapter and the detail click below, so an adapter position
        // indexes both.
        substituteList = intent.getParcelableArrayListExtra("SubstituteList");
        listp = intent.getIntExtra("listp",0);
        MLog.e("------------substituteList------------" + substituteList.size());
        ListView listView = (ListView) findViewById(R.id.substituteList);
        final SubsitituteListAdpter subsitituteListAdpter = new SubsitituteListAdpter(this,substituteList);
        listView.setAdapter(subsitituteListAdpter);
        subsitituteListAdpter.setOnSubsitituteListClickListener(new SubsitituteListAdpter.OnSubsitituteListClickListener() {
            @Override
            public void getPosition(int position) {

                // The pick path stores 2001 both in preferences and as the result code, then
                // finishes so the caller receives it at once.
                PreferencesUtils.putInt(SubstituteListActivity.this, "ResultCode",2001);

                Intent intent = new Intent();
                intent.putExtra("position",position);
                intent.putExtra("listp",listp);
                setResult(2001,intent);
                finish();
            }
        });

        subsitituteListAdpter.setSubstituteListitemClickListener(new SubsitituteListAdpter.OnSubstituteListItemClickListener() {
            @Override
            public void getPosition(int position) {
                // The detail path keeps this activity open underneath. The page address ends in
                // the item's NmdCode, and the title is left empty.
                Intent intentInfoDetails = new Intent(SubstituteListActivity.this, InfoDetailsActivity.class);
                intentInfoDetails.putExtra("url","http://shop.example/Web/Index/index#/wechat/priceDetail/"+substituteList.get(position).getNmdCode());
                intentInfoDetails.putExtra("title","");
                startActivity(intentInfoDetails);
            }
        });
    }
}
