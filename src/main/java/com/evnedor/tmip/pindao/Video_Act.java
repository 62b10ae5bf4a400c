/*
 * Shows one channel's videos as a header holding the first two entries above a grid of three
 * videos per row, with pull-down refresh and pull-up load-more. onCreate, onRefresh and onLoadMore
 * set the shared state field and call getData, which builds a URL and parses the JSON answer on a
 * background thread into a new list of entry maps. That list reaches the main thread in message
 * 200. There the handler merges it into maps, fills the header from the first two entries on a
 * first load or refresh, and tells MyAdapter to redraw. MyAdapter reads maps three entries per
 * row, and each header image or filled grid cell opens VideoMainActivity with that entry's ID and
 * Name.
 */
package com.evnedor.tmip.pindao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.vediodetail.VideoMainActivity;
import com.evnedor.tmip.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list's pull gestures call onRefresh and onLoadMore through this listener; both wait two
 * seconds on the handler before fetching.
 */
public class Video_Act extends Activity implements XListView.IXListViewListener {

    private TextView titlebar_title;
    private RelativeLayout titlebar_back;
    private XListView xv_list;
    private MyAdapter adapter;
    /**
     * Entries shown in the grid. After a first load or refresh it no longer holds the two header
     * entries, so index 0 is the grid's first cell. onDestroy sets it to null.
     */
    List<Map<String, Object>> maps;
    /**
     * Loads remote images into the header and grid image views.
     */
    RemoteImgGetAndSave RIB;
    /**
     * Hidden as soon as the first answer with data is handled.
     */
    private RelativeLayout relayout;
    /**
     * Base request URL; getData appends the channel id and the query for either a first page or a
     * further page.
     */
    String strUrl = "http://video.example/Interface/Getinfo.ashx?type=Getvideolistbychid&chid=";
    /**
     * Channel id from the "ID" extra, appended right after chid=.
     */
    String id = null;
    /**
     * state is "" before any pull, "down" after a refresh and "up" after a load-more. getData, the
     * worker thread and the handler all read it to tell a replace from an append. Title is the
     * "Channel" extra shown in the title bar.
     */
    private String state = "", Title;
    /**
     * Built by getData on the main thread and read by its worker thread; a load-more while maps is
     * null keeps the previous value.
     */
    String url = "";
    // 头布局的控件
    private View headerView;
    private TextView tv_zan1, tv_zan2;
    private ImageView x_i1, x_i2;
    private TextView x_t1, x_c1, x_t2, x_c2;
    /**
     * Runs on the thread that created the activity, so every UI change from a fetch happens here.
     * It handles 200 (a parsed batch in msg.obj), 404 (no network) and 1314 (no more data). The
     * 500 sent on a failed fetch has no case and shows nothing.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 200:
                // onDestroy drops maps, so an answer that comes after it is dropped too.
                if (maps == null) {
                    break;
                }
                // The fetched batch comes in msg.obj: a refresh replaces the contents, while a
                // load-more appends to what is already shown.
                if (state.equals("") || state.equals("down")) {
                    maps.clear();
                }
                maps.addAll((List<Map<String, Object>>) msg.obj);

                // The first two entries of a first load or a refresh feed the two-item header and
                // are then cut off, so the grid shows only the rest. A load-more keeps the header.
                // This branch expects at least two entries.
                if (maps != null && !state.equals("up")) {
                    relayout.setVisibility(View.GONE);
                    headerView.setVisibility(View.VISIBLE);
                    // String.valueOf turns a missing value into the text "null", so only an empty
                    // ImageUrl falls back to the default drawable.
                    String x_i1_path = String.valueOf(maps.get(0).get(
                            "ImageUrl"));
                    if (x_i1_path != null && !"".equals(x_i1_path)) {

                        RIB.DisplayImages(x_i1_path, x_i1);

                    } else {
                        x_i1.setImageDrawable(getResources().getDrawable(
                                R.drawable.bg));

                    }
                    tv_zan1.setText(String.valueOf(maps.get(0).get("digCount")));
                    String name = maps.get(0).get("Name").toString();
                    // Names longer than seven characters are split: the first six go to the title
                    // view and the rest to the second line, so a 10-character name shows 6 and 4.
                    // A name of exactly seven stays whole, and the second line keeps whatever text
                    // it had.
                    if (name.length() > 7) {
                        x_t1.setText(name.substring(0, 6));
                        x_c1.setText(name.substring(6));
                    } else {
                        x_t1.setText(name);

                    }
                    // The listener reads the map1 field when clicked, not now, so it sees the
                    // entry stored a few lines below.
                    x_i1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(getApplicationContext(),
                                    VideoMainActivity.class);
                            String id1 = map1.get("ID").toString();
                            intent.putExtra("ID", id1);
                            intent.putExtra("Title", map1.get("Name")
                                    .toString());
                            startActivity(intent);

                        }

                    });
                    String x_i2_path = String.valueOf(maps.get(1).get(
                            "ImageUrl"));
                    if (x_i2_path != null && !"".equals(x_i2_path)) {

                        RIB.DisplayImages(x_i2_path, x_i2);

                    } else {
                        x_i2.setImageDrawable(getResources().getDrawable(
                                R.drawable.head_default_bg));

                    }
                    // Same as the first image: map2 is read at click time, after it is set below.
                    x_i2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(getApplicationContext(),
                                    VideoMainActivity.class);
                            String id2 = map2.get("ID").toString();
                            intent.putExtra("ID", id2);
                            intent.putExtra("Title", map2.get("Name")
                                    .toString());
                            startActivity(intent);

                        }

                    });
                    tv_zan2.setText(String.valueOf(maps.get(1).get("digCount")));
                    String name1 = maps.get(1).get("Name").toString();
                    if (name1.length() > 7) {
                        x_t2.setText(name1.substring(0, 6));
                        x_c2.setText(name1.substring(6));
                    } else {
                        x_t2.setText(name1);
                    }
                    // Kept so that a later load-more, whose batch has no header entries, can
                    // redraw the header.
                    map1 = maps.get(0);
                    map2 = maps.get(1);
                    // maps becomes a view of the backing list that starts after the two header
                    // entries, and later clear and addAll calls act through this view. With 11
                    // entries, the grid gets the 9 from index 2 on.
                    maps = maps.subList(2, maps.size());
                    adapter.notifyDataSetChanged();
                } else {

                    // Load-more branch: maps holds only grid entries, so the header is drawn again
                    // from the stored map1 and map2.
                    relayout.setVisibility(View.GONE);
                    headerView.setVisibility(View.VISIBLE);
                    String x_i1_path = String.valueOf(map1.get("ImageUrl"));
                    if (x_i1_path != null && !"".equals(x_i1_path)) {

                        RIB.DisplayImages(x_i1_path, x_i1);

                    } else {
                        x_i1.setImageDrawable(getResources().getDrawable(
                                R.drawable.bg));

                    }
                    tv_zan1.setText(String.valueOf(map1.get("digCount")));
                    String name = map1.get("Name").toString();
                    if (name.length() > 7) {
                        x_t1.setText(name.substring(0, 6));
                        x_c1.setText(name.substring(6));
                    } else {
                        x_t1.setText(name);

                    }
                    // Attached again on each load-more; like the others, it reads the map1 field
                    // at click time.
                    x_i1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(getApplicationContext(),
                                    VideoMainActivity.class);
                            String id1 = map1.get("ID").toString();
                            intent.putExtra("ID", id1);
                            intent.putExtra("Title", map1.get("Name")
                                    .toString());
                            startActivity(intent);

                        }

                    });
                    String x_i2_path = String.valueOf(map2.get("ImageUrl"));
                    if (x_i2_path != null && !"".equals(x_i2_path)) {

                        RIB.DisplayImages(x_i2_path, x_i2);

                    } else {
                        x_i2.setImageDrawable(getResources().getDrawable(
                                R.drawable.head_default_bg));

                    }
                    x_i2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(getApplicationContext(),
                                    VideoMainActivity.class);
                            String id2 = map2.get("ID").toString();
                            intent.putExtra("ID", id2);
                            intent.putExtra("Title", map2.get("Name")
                                    .toString());
                            startActivity(intent);

                        }

                    });
                    tv_zan2.setText(String.valueOf(map2.get("digCount")));
                    String name1 = map2.get("Name").toString();
                    if (name1.length() > 7) {
                        x_t2.setText(name1.substring(0, 6));
                        x_c2.setText(name1.substring(6));
                    } else {
                        x_t2.setText(name1);

                    }
                    // The appended entries show up as extra rows at the end, through getCount.
                    adapter.notifyDataSetChanged();

                }

                break;
            case 404:
                // Sent from onCreate, onRefresh or onLoadMore when NetWorkTool reports no
                // connection; no request is made then.
                Toast.makeText(Video_Act.this, "网络连接不可用。", Toast.LENGTH_SHORT).show();
                break;
            case 1314:
                // Sent by the worker when a load-more answer's first list entry has data "none";
                // message 200 for the same answer still follows.
                Toast.makeText(Video_Act.this, "暂无更多数据。", Toast.LENGTH_SHORT).show();
                break;

            }

        }

    };
    /**
     * Start empty and are filled from the first two entries of each first load or refresh; the
     * header stays hidden until then.
     */
    private Map<String, Object> map1 = new HashMap<String, Object>();
    private Map<String, Object> map2 = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_main);
        Intent intent = this.getIntent();
        // String.valueOf makes a missing extra the text "null" rather than a null id. getExtras()
        // is dereferenced directly, so the starting Intent has to carry extras.
        id = String.valueOf(intent.getExtras().get("ID"));
        Title = String.valueOf(intent.getExtras().get("Channel"));
        // initView must run before getData, since the handler uses the views and adapter it
        // creates.
        initView();
        if (NetWorkTool.checkNetWorkStatus(this)) {
            getData();

        } else {
            handler.sendEmptyMessage(404);
        }

    }

    /**
     * Binds the title bar, the list and the header views, creates the empty maps list and the
     * adapter, and makes the back button close the activity. The header starts hidden and is shown
     * by the handler once data arrives.
     */
    private void initView() {
        titlebar_back = (RelativeLayout) findViewById(R.id.titlebar_back);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText(Title);
        xv_list = (XListView) findViewById(R.id.xv_list);
        xv_list.setXListViewListener(this);
        xv_list.setPullLoadEnable(true);
        RIB = new RemoteImgGetAndSave(this);
        relayout = (RelativeLayout) findViewById(R.id.relayout);
        headerView = getLayoutInflater().inflate(R.layout.table1, null);
        tv_zan1 = (TextView) headerView.findViewById(R.id.channel_head_zan1);
        tv_zan2 = (TextView) headerView.findViewById(R.id.channel_head_zan2);
        headerView.setVisibility(View.GONE);
        x_i1 = (ImageView) headerView.findViewById(R.id.i1);
        x_t1 = (TextView) headerView.findViewById(R.id.t1);
        x_c1 = (TextView) headerView.findViewById(R.id.c1);
        x_i2 = (ImageView) headerView.findViewById(R.id.i2);
        x_t2 = (TextView) headerView.findViewById(R.id.t2);
        x_c2 = (TextView) headerView.findViewById(R.id.c2);
        xv_list.addHeaderView(headerView);
        maps = new ArrayList<Map<String, Object>>();
        adapter = new MyAdapter();
        xv_list.setAdapter(adapter);
        titlebar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

    }

    /**
     * Chooses the request URL from state, then fetches and parses on a new thread so the main
     * thread does not wait on the network. Results come back only through the handler.
     */
    private void getData() {
        if (state.equals("") || state.equals("down")) {
            // A first load and a refresh both ask for the same first page with fixed query values.
            url = strUrl + id
                    + "&NewTime=2012-02-03&GetNum=9&defaultTop=&AlreadyTop=";
        } else if (state.equals("up")) {
            if (maps != null) {
                // AlreadyTop counts what is already loaded: the grid entries plus the two header
                // entries. With 9 grid entries it is 11.
                url = strUrl + id
                        + "&NewTime=&GetNum=&defaultTop=12&AlreadyTop="
                        + (maps.size() + 2);
            }
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A null or empty answer sends no message, so the list stays as it was.
                    String jsonstr = NetWorkTool.GetJsonStrByURL(url);
                    if (jsonstr != null && !"".equals(jsonstr)) {
                        // A batch of its own, which message 200 hands to the main thread.
                        List<Map<String, Object>> batch = new ArrayList<Map<String, Object>>();

                        // Only the first element of the top-level array is read. mediaTop,
                        // mediaBest and mediaList are taken from it as strings and parsed again as
                        // arrays.
                        JSONArray jsonArray = new JSONArray(jsonstr);

                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // The header arrays are read only for a first load or refresh, so a
                        // load-more batch holds list entries only. Their entries go first in the
                        // batch, which is why the handler takes the first two for the header.
                        if (!state.equals("up")) {
                            String mediaTop = jsonObject.getString("mediaTop");
                            JSONArray jsonArray_ad = new JSONArray(mediaTop);
                            // These locals shadow the header fields map1 and map2, which are set
                            // only in the handler.
                            Map<String, Object> map1 = null;
                            Map<String, Object> map2 = null;
                            if (jsonArray_ad != null) {
                                for (int i = 0; i < jsonArray_ad.length(); i++) {
                                    JSONObject jsonObject_ad = jsonArray_ad
                                            .getJSONObject(i);
                                    map1 = new HashMap<String, Object>();
                                    // An entry whose ID equals the string "-1" ends the scan of
                                    // this array, so it and any later entries are left out.
                                    if (jsonObject_ad.get("ID").equals("-1")) {
                                        break;
                                    }

                                    // Each entry keeps the same thirteen keys as the mediaList
                                    // entries below, so the header and the grid read them the same
                                    // way.
                                    map1.put("ID", jsonObject_ad.get("ID"));
                                    map1.put("data", jsonObject_ad.get("data"));
                                    map1.put("Detail",
                                            jsonObject_ad.get("Detail"));
                                    map1.put("ID2", jsonObject_ad.get("ID2"));
                                    map1.put("UploadDate",
                                            jsonObject_ad.get("UploadDate"));
                                    map1.put("UserName",
                                            jsonObject_ad.get("UserName"));
                                    map1.put("Name", jsonObject_ad.get("Name"));
                                    map1.put("ImageUrl",
                                            jsonObject_ad.get("ImageUrl"));
                                    map1.put("mediourl",
                                            jsonObject_ad.get("mediourl"));
                                    map1.put("videourl",
                                            jsonObject_ad.get("videourl"));
                                    map1.put("IsPublic",
                                            jsonObject_ad.get("IsPublic"));
                                    map1.put("fileSize",
                                            jsonObject_ad.get("fileSize"));
                                    map1.put("digCount",
                                            jsonObject_ad.get("digCount"));
                                    batch.add(map1);

                                }
                                String mediaBest = jsonObject
                                        .getString("mediaBest");
                                JSONArray jsonArray2 = new JSONArray(mediaBest);
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray2
                                            .getJSONObject(i);
                                    map2 = new HashMap<String, Object>();
                                    // Same stop rule as for mediaTop.
                                    if (jsonObject1.get("ID").equals("-1")) {
                                        break;
                                    }

                                    map2.put("ID", jsonObject1.get("ID"));
                                    map2.put("data", jsonObject1.get("data"));
                                    map2.put("Detail", jsonObject1.get("Detail"));
                                    map2.put("ID2", jsonObject1.get("ID2"));
                                    map2.put("UploadDate",
                                            jsonObject1.get("UploadDate"));
                                    map2.put("UserName",
                                            jsonObject1.get("UserName"));
                                    map2.put("Name", jsonObject1.get("Name"));
                                    map2.put("ImageUrl",
                                            jsonObject1.get("ImageUrl"));
                                    map2.put("mediourl",
                                            jsonObject1.get("mediourl"));
                                    map2.put("videourl",
                                            jsonObject1.get("videourl"));
                                    map2.put("IsPublic",
                                            jsonObject1.get("IsPublic"));
                                    map2.put("fileSize",
                                            jsonObject1.get("fileSize"));
                                    map2.put("digCount",
                                            jsonObject1.get("digCount"));
                                    batch.add(map2);
                                }
                            }
                        }
                        String str = jsonObject.getString("mediaList");
                        JSONArray jsArray = new JSONArray(str);
                        // For a load-more, a first list entry whose data is "none" triggers the
                        // no-more-data toast. Parsing goes on, and the batch is still sent.
                        if (state.equals("up")) {
                            String data = jsArray.getJSONObject(0).get("data")
                                    .toString();
                            if (!data.equals("")) {

                                if (data.equals("none")) {
                                    handler.sendEmptyMessage(1314);
                                }

                            }
                        }
                        for (int i = 0; i < jsArray.length(); i++) {
                            JSONObject jsObj = jsArray.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put("ID", jsObj.get("ID"));
                            map.put("data", jsObj.get("data"));
                            map.put("Detail", jsObj.get("Detail"));
                            map.put("ID2", jsObj.get("ID2"));
                            map.put("UploadDate", jsObj.get("UploadDate"));
                            map.put("UserName", jsObj.get("UserName"));
                            map.put("Name", jsObj.get("Name"));
                            map.put("ImageUrl", jsObj.get("ImageUrl"));
                            map.put("mediourl", jsObj.get("mediourl"));
                            map.put("videourl", jsObj.get("videourl"));

                            map.put("IsPublic", jsObj.get("IsPublic"));
                            map.put("fileSize", jsObj.get("fileSize"));
                            map.put("digCount", jsObj.get("digCount"));
                            // HashMap equality compares all keys and values, so an entry identical
                            // to one already in this batch is skipped, whether it came from the
                            // header arrays or earlier in the list. Entries already on screen are
                            // not checked.
                            if (!batch.contains(map)) {
                                batch.add(map);
                            }

                        }
                        // The batch is a new list, so the worker never touches maps; merging
                        // happens on the main thread.
                        handler.obtainMessage(200, batch).sendToTarget();

                    }

                } catch (Exception e) {
                    // Any JSON or network exception ends the fetch. The handler ignores 500, so
                    // only the printed stack trace records it.
                    handler.sendEmptyMessage(500);
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * state is set before the delay, so the URL, the parse and the handler all treat this fetch as
     * a replace.
     */
    @Override
    public void onRefresh() {

        state = "down";
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (NetWorkTool.checkNetWorkStatus(getApplicationContext())) {
                    getData();

                } else {
                    handler.sendEmptyMessage(404);
                }
                // onLoad runs right after the worker thread starts, not when its answer arrives,
                // so the pull indicator stops before the list changes.
                onLoad();
            }
        }, 2000);

    }

    /**
     * Row position p shows entries 3p, 3p+1 and 3p+2 of maps. Rows are not items, so getItem gives
     * null and getItemId gives the row index.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * maps must not be null when the list asks for its count; an empty list gives (0 + 2) / 3
         * = 0 rows.
         */
        @Override
        public int getCount() {
            // Each row shows three videos; the last row holds the one or two that are left, so 14
            // items give 5 rows.
            return (maps.size() + 2) / 3;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // 每次都重新创建行布局，不复用 convertView
            if (true) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(Video_Act.this).inflate(
                        R.layout.tab_item, null);
                holder.i1 = (ImageView) convertView.findViewById(R.id.i1);
                holder.t1 = (TextView) convertView.findViewById(R.id.t1);
                holder.c1 = (TextView) convertView.findViewById(R.id.c1);
                holder.zan1 = (TextView) convertView
                        .findViewById(R.id.tab_item_zan_num1);
                holder.i2 = (ImageView) convertView.findViewById(R.id.i2);
                holder.t2 = (TextView) convertView.findViewById(R.id.t2);
                holder.c2 = (TextView) convertView.findViewById(R.id.c2);
                holder.zan2 = (TextView) convertView
                        .findViewById(R.id.tab_item_zan_num2);
                holder.i3 = (ImageView) convertView.findViewById(R.id.i3);
                holder.t3 = (TextView) convertView.findViewById(R.id.t3);
                holder.c3 = (TextView) convertView.findViewById(R.id.c3);
                holder.zan3 = (TextView) convertView
                        .findViewById(R.id.tab_item_zan_num3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The last row may hold only one or two videos: its empty cells are hidden.
            final Map<String, Object> map1 = maps.get(position * 3);
            ((View) holder.i2.getParent()).setVisibility(position * 3 + 1 < maps.size() ? View.VISIBLE : View.INVISIBLE);
            ((View) holder.i3.getParent()).setVisibility(position * 3 + 2 < maps.size() ? View.VISIBLE : View.INVISIBLE);
            // 设置文本和图片，然后返回这个View，用于ListView的Item的展示
            holder.zan1.setText(map1.get("digCount").toString());
            String name1 = map1.get("Name").toString();
            // Same split as the header: a name over seven characters puts six in t1 and the rest
            // in c1.
            if (name1.length() > 7) {
                holder.t1.setText(name1.substring(0, 6));
                holder.c1.setText(name1.substring(6));
            } else {
                holder.t1.setText(name1);
            }
            // As in the header, a missing ImageUrl becomes the text "null", and only an empty one
            // gets the default drawable.
            String i1_path = String.valueOf(map1.get("ImageUrl"));

            if (i1_path != null && !"".equals(i1_path)) {

                RIB.DisplayImages(i1_path, holder.i1);

            } else {
                holder.i1.setImageDrawable(getResources().getDrawable(
                        R.drawable.head_default_bg));

            }
            // A new listener is attached each time the row is built. map1 here is the row's own
            // final local, not the header field.
            holder.i1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getApplicationContext(),
                            VideoMainActivity.class);
                    String id1 = map1.get("ID").toString();
                    intent.putExtra("ID", id1);
                    intent.putExtra("Title", map1.get("Name").toString());
                    startActivity(intent);

                }

            });
            // A row holding a single entry ends here; with 13 entries, row 4 holds only index 12.
            // The cells hidden above use INVISIBLE, which keeps their space so the filled cells
            // stay in their columns.
            if (position * 3 + 1 >= maps.size()) {
                return convertView;
            }
            // The second cell's entry is captured as a final local so its listener opens the right
            // video.
            final Map<String, Object> map2 = maps.get(position * 3 + 1);
            holder.zan2.setText(map2.get("digCount").toString());
            String name2 = map2.get("Name").toString();
            if (name2.length() > 7) {
                holder.t2.setText(name2.substring(0, 6));
                holder.c2.setText(name2.substring(6));
            } else {
                holder.t2.setText(name2);
            }

            String i2_path = String.valueOf(map2.get("ImageUrl"));

            if (i2_path != null && !"".equals(i2_path)) {

                RIB.DisplayImages(i2_path, holder.i2);

            } else {
                holder.i2.setImageDrawable(getResources().getDrawable(
                        R.drawable.head_default_bg));

            }
            holder.i2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getApplicationContext(),
                            VideoMainActivity.class);
                    String id2 = map2.get("ID").toString();
                    intent.putExtra("ID", id2);
                    intent.putExtra("Title", map2.get("Name").toString());
                    startActivity(intent);

                }

            });

            // With 14 entries, row 4 fills its second cell from index 13 and returns here, because
            // index 14 is past the end.
            if (position * 3 + 2 >= maps.size()) {
                return convertView;
            }
            // The third cell follows the same steps as the first two: count, split name, image or
            // default drawable, then click listener.
            final Map<String, Object> map3 = maps.get(position * 3 + 2);
            holder.zan3.setText(map3.get("digCount").toString());
            String name3 = map3.get("Name").toString();
            if (name3.length() > 7) {
                holder.t3.setText(name3.substring(0, 6));
                holder.c3.setText(name3.substring(6));
            } else {
                holder.t3.setText(name3);
            }

            String i3_path = String.valueOf(map3.get("ImageUrl"));

            if (i3_path != null && !"".equals(i3_path)) {

                RIB.DisplayImages(i3_path, holder.i3);

            } else {
                holder.i3.setImageDrawable(getResources().getDrawable(
                        R.drawable.head_default_bg));

            }
            holder.i3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getApplicationContext(),
                            VideoMainActivity.class);
                    String id3 = map3.get("ID").toString();
                    intent.putExtra("ID", id3);
                    intent.putExtra("Title", map3.get("Name").toString());
                    startActivity(intent);

                }

            });

            return convertView;

        }

    }

    /**
     * Holds the three cells of one row: an image, a title, a second title line and a count for
     * each.
     */
    private class ViewHolder {
        ImageView i1, i2, i3;
        TextView t1, c1, zan1, t2, c2, zan2, t3, c3, zan3;
    }

    /**
     * Like onRefresh, but state "up" makes getData ask for entries after those already loaded, and
     * makes the handler append them.
     */
    @Override
    public void onLoadMore() {
        state = "up";
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (NetWorkTool.checkNetWorkStatus(getApplicationContext())) {
                    getData();

                } else {
                    handler.sendEmptyMessage(404);
                }

                // Same early stop as in onRefresh: it does not wait for the answer.
                onLoad();
            }
        }, 2000);
    }

    /**
     * Ends both pull indicators, whichever one was active, and stamps the list with the current
     * time as year-month-day hours:minutes:seconds.
     */
    private void onLoad() {
        xv_list.stopRefresh();
        xv_list.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String FreshDate = sdf.format(new Date());
        xv_list.setRefreshTime(FreshDate);
    }

    /**
     * The 200 case checks for a null maps. A worker still running finishes its parse, but its
     * batch is discarded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (maps != null) {
            maps.clear();
            maps = null;
        }

    }

}
