/*
 * Queries the POIs of given category IDs in a building and delivers them as an RMPOIs. The query
 * is paged and can also be narrowed by keywords, floor and position. Callers configure an instance
 * through chained setters that each return the instance, then call searchPoi, which runs a
 * SearchCatePoiTask through RMAsyncTask. The task is an inner class that reads the outer fields
 * when onCallBackStart runs, builds the request from them, and parses the JSON reply into paging
 * data and POIExt entries. onCallBackFinish then passes that result to the registered listener, if
 * any.
 */
package com.jalbemex.net;

import android.text.TextUtils;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.POIExt;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.net.ifs.OnSearchPoiListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据业态获取该业态下的POI列表
 */
public class RMNewSearchCatePoiUtil {

    /**
     * Stored as the interface name of every RMPOIs this class produces.
     */
    public static final String SEARCHPOI = "RMSearchCatePoiUtil.searchPoi";

    private String keywords;
    private String buildid;
    private String floor;
    /**
     * Values sent when the matching setter is never called: 30 results per page, page 1, position
     * (0, 0).
     */
    private int pageSize = 30;
    private int pageNo = 1;
    private float locationX = 0;
    private float locationY = 0;
    private String key;
    /**
     * Null means no classid value is sent; otherwise the IDs are joined with commas when the
     * request is built.
     */
    private ArrayList<String> classid;
    private String tag;
    private OnSearchPoiListener listener;

    public RMNewSearchCatePoiUtil() {
        // Reads the API key from the XunluMap singleton once, at construction; only setKey changes
        // it afterwards.
        key = XunluMap.getInstance().getApiKey();
    }

    public RMNewSearchCatePoiUtil(String key) {
        this.key = key;
    }

    /**
     * 用于注册请求的回调接口
     *
     * @param listener 接口实例
     */
    public RMNewSearchCatePoiUtil setOnSearchPoiListener(OnSearchPoiListener listener) {
        this.listener = listener;
        return this;
    }

    public String getFloor() {
        return floor;
    }

    /**
     * 设置所请求的楼层
     *
     * @param floor 楼层
     * @return 当前实例
     */
    public RMNewSearchCatePoiUtil setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    /**
     * 设置位置信息，坐标取绝对值
     *
     * @param x x坐标
     * @param y y坐标
     */
    public RMNewSearchCatePoiUtil setLocation(float x, float y) {
        // Negative coordinates lose their sign, e.g. (-12.5, 30) is stored as 12.5 and 30 and sent
        // as "12.5" and "30.0".
        this.locationX = Math.abs(x);
        this.locationY = Math.abs(y);
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * 设置分页查询的分页大小；最小值为1；默认情况下为30
     *
     * @param pageSize 分页大小
     * @return 当前实例
     */
    public RMNewSearchCatePoiUtil setPageSize(int pageSize) {
        // Values below 1 are raised to 1, e.g. 0 or -5 becomes 1; there is no upper bound.
        if (pageSize < 1) {
            pageSize = 1;
        }
        this.pageSize = pageSize;
        return this;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * 设置分页查询的页号；最小值为1。默认情况下为1
     *
     * @param pageno 页号
     * @return 当前实例
     */
    public RMNewSearchCatePoiUtil setPageNo(int pageno) {
        // Same lower bound as the page size: anything below 1 becomes page 1.
        if (pageno < 1) {
            pageno = 1;
        }
        this.pageNo = pageno;
        return this;
    }

    public String getKey() {
        return key;
    }

    public RMNewSearchCatePoiUtil setKey(String key) {
        this.key = key;
        return this;
    }

    public String getBuildid() {
        return buildid;
    }

    /**
     * 设置所请求的目标建筑物ID，即希望在哪个建筑物内进行查询
     *
     * @param buildid 目标建筑物ID
     * @return 当前实例
     */
    public RMNewSearchCatePoiUtil setBuildid(String buildid) {
        this.buildid = buildid;
        return this;
    }

    /**
     * 设置所请求的搜索关键字
     *
     * @param keyWords 搜索关键字
     * @return 当前实例
     */
    public RMNewSearchCatePoiUtil setKeyWords(String keyWords) {
        this.keywords = keyWords;
        return this;
    }

    /**
     * 设置所请求的业态ID，只返回这些业态的POI
     *
     * @param classid 业态ID列表
     * @return 当前实例
     */
    public RMNewSearchCatePoiUtil setClassid(ArrayList<String> classid) {
        this.classid = classid;
        return this;
    }

    /**
     * 设置本次搜索的标签（业态名称）
     *
     * @param tag 标签
     * @return 当前实例
     */
    public RMNewSearchCatePoiUtil setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 启动HTTP异步请求
     */
    public void searchPoi() {
        // Each call creates a fresh task. The values it sends are this instance's fields as they
        // stand when the task's onCallBackStart runs.
        RMAsyncTask task = new RMAsyncTask(new SearchCatePoiTask());
        task.run();
    }

    /**
     * SearchCatePoiTask是真正完成HTTP请求、处理请求回来的JSON数据并将其封装成RMPOIs对象。
     *
     */
    private class SearchCatePoiTask implements RMCallBack {

        @Override
        public Object onCallBackStart(Object... objects) {
            RMPOIs rmPois = new RMPOIs();
            rmPois.setInterfaceName(SEARCHPOI);
            try {
                String jsonStr = "";
                String url = "https://locateapi.example/maps/poi/searchkeys";
                String[] namearr = {"buildId", "floor", "key", "keywords", "pageSize", "pageNo", "x", "y", "classid", "tag"};
                // Values pair with namearr by index. A classid list of "3" and "7" goes out as
                // "3,7", and the float position is sent through String.valueOf, so the default 0
                // goes out as "0.0".
                String[] valuearr = {buildid, floor, key, keywords, String.valueOf(pageSize), String.valueOf(pageNo), String.valueOf(locationX), String.valueOf(locationY), classid == null ? null : TextUtils.join(",", classid), tag};

                jsonStr = RMHttpUtil.connInfo(1, url, namearr, valuearr);

                // On a null reply or the "net_error" string the result carries only its interface
                // name, with no error code, message or list set.
                if (jsonStr == null || "net_error".equals(jsonStr)) {
                } else {
                    JSONObject jo = new JSONObject(jsonStr);
                    // The data object is read before retCode, so a reply without it throws here
                    // and the catch marks it -1 before any message is set.
                    JSONObject data = jo.getJSONObject("data");
                    rmPois.setError_code(Integer.parseInt(jo.getString("retCode")));
                    rmPois.setError_msg(jo.getString("message"));
                    if (rmPois.getError_code() == 0) {
                        // Paging fields are optional and arrive as strings that are parsed to int.
                        if (data.has("pageSize")) {
                            rmPois.setPagesize(Integer.parseInt(data.getString("pageSize")));
                        }
                        if (data.has("pageNo")) {
                            rmPois.setPageindex(Integer.parseInt(data.getString("pageNo")));
                        }
                        if (data.has("pageCount")) {
                            rmPois.setPagecount(Integer.parseInt(data.getString("pageCount")));
                        }
                        ArrayList<POI> poilist = new ArrayList<POI>();
                        // Results are read from "dateList"; if that key is absent, a successful
                        // result carries an empty list.
                        if (data.has("dateList")) {
                            JSONArray ja = data.getJSONArray("dateList");
                            for (int i = 0; i < ja.length(); i++) {
                                // POIExt entries are stored in a POI-typed list, so POIExt is a
                                // subtype of POI.
                                POIExt poi = new POIExt();
                                JSONObject ob = ja.getJSONObject(i);
                                poi.setBuildId(ob.getString("buildId"));
                                poi.setFloor(ob.getString("floor"));
                                // The keys buildId, floor, poiNo, x, y and id are required, and
                                // poiNo, x and y are parsed from strings; poiName and keywords are
                                // optional.
                                poi.setPoiNO(Integer.parseInt(ob.getString("poiNo")));
                                if (ob.has("poiName"))
                                    poi.setName(ob.getString("poiName")); //商铺名称
                                poi.setX(Float.parseFloat(ob.getString("x")));
                                poi.setY(Float.parseFloat(ob.getString("y")));
                                // The entry's "id" is stored as the category ID, and its keywords
                                // go into the description.
                                poi.setCategroyId(ob.getString("id"));
                                if (ob.has("keywords"))
                                    poi.setDesc(ob.getString("keywords")); //关键字
                                poilist.add(poi);
                            }
                        }
                        rmPois.setPoilist(poilist);
                    }

                }
            } catch (JSONException e) {
                // a reply that cannot be read is a failure, even after its code was read
                rmPois.setError_code(-1);
                e.printStackTrace();
            }
            return rmPois;
        }

        @Override
        public void onCallBackFinish(Object o) {
            // With no listener the result is dropped; the cast expects the RMPOIs returned by
            // onCallBackStart.
            if (listener != null) {
                listener.onSearchPoi((RMPOIs) o);
            }
        }
    }
}
