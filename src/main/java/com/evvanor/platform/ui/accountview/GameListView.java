/*
 * Shows a pull-to-refresh list of games fetched from the more-game request. Each response's game
 * array is parsed into three lists kept aligned by index: display maps (icon, name, info) for
 * GameListAdapter, the game URLs, and the integer URL types. The anonymous adapter subclass reads
 * each row's type to label its button. On tap, it opens the row's URL with a view intent for types
 * 1 and 3, or shows a toast for any other type. The list object handed to the adapter is the same
 * one each load clears and refills, so notifying the adapter is enough to show new rows.
 */
package com.evvanor.platform.ui.accountview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvotor.sdk.R;
import com.evvanor.platform.adapter.GameListAdapter;
import com.evvanor.platform.api.ApiClient;
import com.evvanor.platform.ui.SwipeRefreshLayoutView;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListView extends RelativeLayout {
    Context mContext;
    LayoutInflater layoutInflater;
    ListView listview;
    SwipeRefreshLayoutView swipeRefreshLayout;
    GameListAdapter gameListAdapter;
    Boolean loadTemp=true;
    Boolean initTemp=false;
    View mListViewFooter;


    /**
     * Parallel to list: entry i holds the URL and type for row i, and getView reads them by
     * position.
     */
    ArrayList<String> listGameUrl=new ArrayList<String>();
    ArrayList<Integer> listGameUrlType=new ArrayList<Integer>();
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();


    public GameListView(Context context) {
        super(context);
        init(context);
    }

    public GameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;
        // initList only starts the request and returns the list field itself, so this assignment
        // keeps the same object; rows arrive later in the callback.
        list = initList();

        // 获得item的话先初始化布局文件
        layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(getResources().getIdentifier("qx_center_gamelist", "layout", context.getPackageName()), this);
        listview = (ListView)findViewById(getResources().getIdentifier("listview", "id", context.getPackageName()));
        swipeRefreshLayout = (SwipeRefreshLayoutView)findViewById(getResources().getIdentifier("srfl", "id", context.getPackageName()));
        mListViewFooter = layoutInflater.inflate(R.layout.qx_center_gamelist_footer, null, false);
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // After 1200 ms this starts a fresh request, notifies the adapter and hides the
                // spinner. The spinner is hidden on that timer rather than when the response
                // arrives, and the reload shows its own progress dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initList();
                        gameListAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1200);

            }
        });

        // Created after initList has started the request; the response callback is what attaches
        // this adapter to the list view.
        gameListAdapter = new GameListAdapter(context,list){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Button btn = (Button) view.findViewById(R.id.btn);
                // Type 1 and type 3 rows get a 15sp label; any other type gets the longer 敬请期待
                // label at 13sp.
                if (listGameUrlType.get(position)==1) {
                    btn.setTextSize(15);
                    btn.setText("开始");
                } else if (listGameUrlType.get(position)==3) {
                    btn.setTextSize(15);
                    btn.setText("下载");
                } else {
                    btn.setTextSize(13);
                    btn.setText("敬请期待");
                }

                btn.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        // Types 1 and 3 take the same path, an ACTION_VIEW intent on the row URL,
                        // and differ only in the button text set above; for example, a type 3 row
                        // with URL u shows 下载 and a tap opens u.
                        if (listGameUrlType.get(position)==1){
                            Uri uri = Uri.parse(listGameUrl.get(position));
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            v.getContext().startActivity(it);
                        }else if(listGameUrlType.get(position)==3){
                            Uri uri = Uri.parse(listGameUrl.get(position));
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            v.getContext().startActivity(it);
                        }else{
                            Toast.makeText(mContext, "敬请期待", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                return view;
            }
        };

    }

    private List<Map<String, Object>> initList() {
        // The dialog is dismissed in both branches below, whether or not data came back.
        final Dialog diago= DialogHelper.showProgress(mContext,"正在加载",false);
        ApiClient. getInstance(mContext).moreGame(mContext, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo info) {
                JSONArray jsonArray;
                // A null data payload only closes the dialog, leaving the current rows and adapter
                // as they were.
                if (info.data!=null){
                    diago.dismiss();
                    try {
                        JSONObject jsonObject=new JSONObject(info.data);
                        jsonArray=jsonObject.getJSONArray("game");
                        // A reload (pull to refresh) replaces the rows the adapter shows.
                        list.clear();
                        listGameUrl.clear();
                        listGameUrlType.clear();
                        // All five fields are read before anything is added, so a missing key
                        // throws before any of the three lists grows and they stay the same
                        // length; rows added before the failing element remain.
                        for(int i=0;i<jsonArray.length();i++){
                            Map<String, Object> map = new HashMap<String, Object>();
                           String name=jsonArray.getJSONObject(i).getString("game_name");
                            String url=jsonArray.getJSONObject(i).getString("game_url");
                            // game_url_type arrives as a string and is parsed to int, for example
                            // "3" becomes 3, which getView maps to the 下载 label.
                            int urlType=Integer.parseInt(jsonArray.getJSONObject(i).getString("game_url_type"));
                            String icon=jsonArray.getJSONObject(i).getString("game_icon");
                            String gameInfo=jsonArray.getJSONObject(i).getString("game_info");

                            listGameUrl.add(url);
                            listGameUrlType.add(urlType);
                            map.put("icon", icon);
                            map.put("name", name);
                            map.put("info", gameInfo);

                            list.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                   // Runs after parsing even when parsing threw, so the list view shows whatever
                   // rows were added.
                   listview.setAdapter(gameListAdapter);
                }else{
                    diago.dismiss();
                }

            }
        });

        // Returned before the callback fills it; callers get the shared field, not the parsed
        // result.
        return list;
    }

    private void updateList() {
        // Unlike initList, this appends to the existing rows without clearing them or showing a
        // dialog, and notifies the adapter after each added row.
        ApiClient. getInstance(mContext).moreGame(mContext, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo info) {
                JSONArray jsonArray;
                try {
                    JSONObject jsonObject=new JSONObject(info.data);
                    jsonArray=jsonObject.getJSONArray("game");
                    for(int i=0;i<jsonArray.length();i++){
                        Map<String, Object> map = new HashMap<String, Object>();
                        String name=jsonArray.getJSONObject(i).getString("game_name");
                        String url=jsonArray.getJSONObject(i).getString("game_url");
                        int urlType=Integer.parseInt(jsonArray.getJSONObject(i).getString("game_url_type"));
                        String icon=jsonArray.getJSONObject(i).getString("game_icon");
                        String gameInfo=jsonArray.getJSONObject(i).getString("game_info");

                        listGameUrl.add(url);
                        listGameUrlType.add(urlType);
                        map.put("icon", icon);
                        map.put("name",name);
                        map.put("info",gameInfo);

                        list.add(map);
                        gameListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
