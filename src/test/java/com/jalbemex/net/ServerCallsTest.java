/*
 * Calls each server request helper against the canned responses of the local server that
 * ServerRule runs, and checks how the replies are parsed into result objects. Every request is
 * asynchronous: its listener stores the result in an AtomicReference, and ServerRule.await blocks
 * the test until that reference is filled. The calls covered are business classes, quick,
 * category, keyword and recommended searches, building detail, location constraint, tours and
 * coupon shops. Server error codes, empty results and an unreachable server are covered too. The
 * map SDK is initialised with the test application before each test.
 */
package com.jalbemex.net;

import com.jalbemex.common.model.BuinessClass;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.POIExt;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMBuildDetail;
import com.jalbemex.core.model.RMBusinessClasses;
import com.jalbemex.core.model.RMNewBusinessClasses;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.location.entity.RMLocationConstraint;
import com.jalbemex.location.utils.RMLocationConstraintUtil;
import com.jalbemex.net.ifs.OnBusinessClassesFetchedListener;
import com.jalbemex.net.ifs.OnNewBusinessClassesFetchedListener;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;
import com.jalbemex.net.ifs.OnSearchPoiListener;
import com.jalbemex.server.ServerRule;
import com.solrotro.libnar.api.OnSearchStoreListener;
import com.solrotro.libnar.api.RMCouponStoreUtil;
import com.solrotro.libnar.api.RMStores;
import com.veltara.mapkit.api.Api;
import com.veltara.mapkit.api.ToursCallBack;
import com.veltara.mapkit.api.ToursData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.jalbemex.server.ServerRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private static final String BUILD = "862200050030300012";

    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void init() {
        XunluMap.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static RMBusinessClasses businessClasses() {
        // The listener fills the reference, and await hands back whatever it received.
        final AtomicReference<RMBusinessClasses> got = new AtomicReference<>();
        RMBusinessClassesUtil.fetch("key", BUILD, new OnBusinessClassesFetchedListener() {
            @Override
            public void onBusinessClassesFetched(RMBusinessClasses classes) {
                got.set(classes);
            }
        });
        return await(got);
    }

    private static RMPOIExts keywordSearch(String building, String keywords) {
        final AtomicReference<RMPOIExts> got = new AtomicReference<>();
        // The building id and keywords are set on the helper before searchPoi sends the request.
        new RMNewSearchPoiUtil("key").setBuildid(building).setKeywords(keywords).setOnSearchPOIExtListener(new OnSearchPOIExtListener() {
            @Override
            public void onSearchPOI(RMPOIExts pois) {
                got.set(pois);
            }
        }).searchPoi();
        return await(got);
    }

    private static RMBuildDetail buildDetail(String building) {
        final AtomicReference<RMBuildDetail> got = new AtomicReference<>();
        RMBuildDetailUtil.requestBuildDetail(building, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail detail) {
                got.set(detail);
            }
        });
        return await(got);
    }

    private static ToursData tours() {
        final AtomicReference<ToursData> got = new AtomicReference<>();
        // Only the building is given; both middle arguments are null.
        Api.fetchTours(BUILD, null, null, new ToursCallBack() {
            @Override
            public void onFetched(ToursData data) {
                got.set(data);
            }
        });
        return await(got);
    }

    @Test
    public void businessClassesSplitTheirIdsAndSurviveTheCacheRoundTrip() {
        RMBusinessClasses classes = businessClasses();
        assertEquals(0, classes.getError_code());
        assertEquals(5, classes.getBuinessClasses().size());
        BuinessClass food = classes.getBuinessClasses().get(3);
        assertEquals("美食", food.getName());
        // The fourth class carries two ids, split into an array; its type is 1, where the first
        // class has 0.
        assertArrayEquals(new String[]{"100", "101"}, food.getIds());
        assertEquals(1, food.getType());
        assertEquals(0, classes.getBuinessClasses().get(0).getType());

        // toString is the cached form, and fromJson must restore ids, name, image and type from
        // it.
        BuinessClass cached = BuinessClass.fromJson(food.toString());
        assertArrayEquals(food.getIds(), cached.getIds());
        assertEquals(food.getName(), cached.getName());
        assertEquals(food.getImage(), cached.getImage());
        assertEquals(food.getType(), cached.getType());
    }

    @Test
    public void quickSearchListsEachClassOfTheFloorNearestFirst() {
        final AtomicReference<RMNewBusinessClasses> got = new AtomicReference<>();
        // Asks for the F1 classes around the point (480, 280).
        RMNewBusinessClassesUtil.fetch("key", BUILD, "F1", "480", "280", new OnNewBusinessClassesFetchedListener() {
            @Override
            public void onBusinessClassesFetched(RMNewBusinessClasses classes) {
                got.set(classes);
            }
        });
        RMNewBusinessClasses classes = await(got);
        assertEquals(0, classes.getError_code());
        assertEquals(100, classes.getBuinessClasses().get(3).getId());
        List<POI> food = classes.getBuinessClasses().get(3).getPoiList();
        // POIs come nearest first: Starbucks at (485.05, 286.96) is about 8.6 from the point and
        // Blue Frog at (256.56, 257.23) about 224.6, matching the under-10 and over-200 checks.
        assertEquals(Arrays.asList("STARBUCKS", "Blue Frog"), Arrays.asList(food.get(0).getName(), food.get(1).getName()));
        assertTrue(food.get(0).getDistance() < 10 && food.get(1).getDistance() > 200);
    }

    @Test
    public void categorySearchKeepsTheFloorAndClassIdsAsked() {
        final AtomicReference<RMPOIs> got = new AtomicReference<>();
        // Asks for F2 POIs in two class ids, with a tag.
        new RMNewSearchCatePoiUtil("key").setBuildid(BUILD).setFloor("F2").setClassid(new ArrayList<>(Arrays.asList("200", "190101")))
                .setTag("购物").setOnSearchPoiListener(new OnSearchPoiListener() {
                    @Override
                    public void onSearchPoi(RMPOIs pois) {
                        got.set(pois);
                    }
                }).searchPoi();
        RMPOIs pois = await(got);
        assertEquals(RMNewSearchCatePoiUtil.SEARCHPOI, pois.getInterfaceName());
        // Each of the three results must be on the floor asked for and carry one of the class ids
        // asked for.
        assertEquals(3, pois.getPoilist().size());
        for (POI poi : pois.getPoilist()) {
            assertEquals("F2", poi.getFloor());
            assertTrue(Arrays.asList("200", "190101").contains(poi.getCategroyId()));
        }
    }

    @Test
    public void keywordSearchGivesPoiExtsAndReportsTheSearch() {
        RMPOIExts pois = keywordSearch(BUILD, "咖啡");
        assertEquals(0, pois.getError_code());
        List<POIExt> found = pois.getPoilist();
        assertEquals(1, found.size());
        // The found entry compares equal to a POI with the same name, building, number, floor and
        // coordinates.
        assertEquals(new POI("STARBUCKS", BUILD, 42, "F1", 485.0545f, 286.96f), found.get(0));

        // The search also reports itself to the server's statistics, and that arrives separately,
        // so the test polls until an event is there.
        ServerRule.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rule.server.statistics().isEmpty();
            }
        });
        JSONObject event = rule.server.statistics().get(0);
        assertEquals("app_search_word", event.optString("event"));
        assertEquals("咖啡", event.optString("keywords"));
        assertEquals(BUILD, event.optString("buildid"));
    }

    @Test
    public void buildingDetailGivesItsNameAndFloors() {
        RMBuildDetail detail = buildDetail(BUILD);
        assertEquals(0, detail.getError_code());
        // Of the three floors, index 1 is F1, whose alias is 1F.
        assertEquals("示例购物中心", detail.getBuild().getBuildName());
        assertEquals(3, detail.getBuild().getFloorlist().size());
        assertEquals("F1", detail.getBuild().getFloorlist().get(1).getFloor());
        assertEquals("1F", detail.getBuild().getFloorlist().get(1).getFloorAlias());
    }

    @Test
    public void recommendedPoisOfAFloorAreTheMapsPois() {
        final AtomicReference<RMPOIs> got = new AtomicReference<>();
        new RMRecmdPoiUtil("key").setBuildId(BUILD).setFloor("F1").setOnSearchPoiListener(new OnSearchPoiListener() {
            @Override
            public void onSearchPoi(RMPOIs pois) {
                got.set(pois);
            }
        }).searchPoi();
        List<POI> recommended = await(got).getPoilist();
        assertEquals(2, recommended.size());
        // A second request, a keyword search for Blue Frog, gives a POI that must be among the
        // recommended ones.
        assertTrue(recommended.contains(keywordSearch(BUILD, "Blue Frog").getPoilist().get(0)));
    }

    @Test
    public void constraintMovesAFixOntoTheNearestCorridor() {
        RMLocation fix = new RMLocation();
        fix.setBuildID(BUILD);
        fix.setFloor("F1");
        fix.setX(300);
        fix.setY(240);
        final AtomicReference<RMLocationConstraint> got = new AtomicReference<>();
        // The fix at (300, 240) on F1 is sent with key and user, and the reply moves it to (300,
        // 250) with the floor description 1F.
        RMLocationConstraintUtil.getConstraintLocation(RuntimeEnvironment.getApplication(), "key", "user", null, fix,
                new RMLocationConstraintUtil.OnConstraintCallBack() {
                    @Override
                    public void onConstraintCallBack(RMLocationConstraint constraint) {
                        got.set(constraint);
                    }
                });
        RMLocationConstraint constraint = await(got);
        assertEquals(0, constraint.getError_code());
        assertEquals("F1", constraint.getFloor());
        assertEquals("1F", constraint.getFloorDesc());
        assertEquals(300f, constraint.getX(), 0.01f);
        assertEquals(250f, constraint.getY(), 0.01f);
    }

    @Test
    public void toursComeInOrderWithTheirHoliday() {
        ToursData data = tours();
        assertEquals(0, data.getError_code());
        assertEquals("2", data.getHoliday());
        int[] stops = new int[data.getPointlist().size()];
        for (int i = 0; i < stops.length; i++) {
            stops[i] = data.getPointlist().get(i).getPoiNO();
        }
        // Stops come in the server's order by POI number, holiday is read as the string "2", and
        // the fourth stop's order field is the string "4".
        assertArrayEquals(new int[]{94, 42, 109, 10}, stops);
        assertEquals("4", data.getPointlist().get(3).getOrder());
    }

    @Test
    public void couponShopsOfAFloor() throws Exception {
        final AtomicReference<RMStores> got = new AtomicReference<>();
        // The same helper object is used for both searches, with only the floor set.
        RMCouponStoreUtil shops = new RMCouponStoreUtil().setFloor("F1").setOnSearchStoreListener(new OnSearchStoreListener() {
            @Override
            public void onSearchStore(RMStores result) {
                got.set(result);
            }
        });
        shops.searchStore();
        RMStores stores = await(got);
        assertEquals(0, stores.getError_code());
        assertEquals(2, stores.getStoreList().size());
        assertEquals(42, stores.getStoreList().get(0).getPoiNo());
        assertTrue(stores.getStoreList().get(0).isHasCoupon());
        assertEquals("F1", stores.getStoreList().get(0).getFloor());

        // A shop without its number still gets an answer, with no list.
        rule.restartWith("\"poi_no\": \"94\"", "\"poi_no\": \"\"");
        // Clearing the reference makes await wait for the new reply instead of returning the first
        // one.
        got.set(null);
        shops.searchStore();
        assertNull(await(got).getStoreList());
    }

    @Test
    public void serverErrorCodesReachTheCaller() {
        // The building id "000" gets error code 1 from the server; the result keeps the code and
        // leaves the build detail and the POI list null.
        RMBuildDetail detail = buildDetail("000");
        assertEquals(1, detail.getError_code());
        assertNull(detail.getBuild());
        RMPOIExts pois = keywordSearch("000", "咖啡");
        assertEquals(1, pois.getError_code());
        assertNull(pois.getPoilist());
    }

    @Test
    public void anEmptyResultIsASuccessWithNoPois() {
        RMPOIExts pois = keywordSearch(BUILD, "没有这家店");
        assertEquals(0, pois.getError_code());
        // An empty search gives code 0 and an empty list, whereas the error case leaves the list
        // null.
        assertTrue(pois.getPoilist().isEmpty());
    }

    @Test
    public void anUnreachableServerNeverReadsAsSuccess() {
        // With the server down, a failed request reports -1 and no data rather than reading as a
        // success.
        rule.goDown();
        RMBusinessClasses classes = businessClasses();
        assertEquals(-1, classes.getError_code());
        assertNull(classes.getBuinessClasses());
        ToursData data = tours();
        assertEquals(-1, data.getError_code());
        // Tours also report the message "error".
        assertEquals("error", data.getError_msg());
    }
}
