/*
 * Lets the user pick a region from a list loaded from a bundled JSON asset, and returns that
 * region's phone code to the caller. initViews wires it together: buildSortedList fills and sorts
 * locationList once, and filterLocations rebuilds filterList from it each time the search box
 * changes. The adapter shows filterList. The A–Z side bar and the ListView keep each other in step
 * through filterList positions and the shared scrolling flag, which holds back side-bar updates
 * while a bar-driven smooth scroll runs. Tapping a row finishes the activity with the chosen code
 * as its result.
 */
package com.sd.quantum.ble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.ble.model.LocationInfo;
import com.sd.quantum.ble.model.LocationSort;
import com.sd.quantum.ble.sidebar.BubbleScroller;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BubbleScrollListener;
import unnamed.LocationAdapter;
import unnamed.LogHelper;
import unnamed.PinyinHelper;
import unnamed.PinyinResult;
import unnamed.SettingsHelper;
import unnamed.SimpleTextWatcher;

public class V5LocationActivity extends BaseActivity {

    /**
     * Side-bar alphabet; a position from the bubble scroller is used directly as an index into
     * this string, so it must fall in 0–25.
     */
    public static String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ListView lv_all_location;

    public BubbleScroller bubble_list;

    public LocationAdapter locationAdapter;

    /**
     * Letter last pushed to the side bar by list scrolling; it starts as "#", so the first real
     * letter always differs from it and gets applied.
     */
    public String currentLetter = "#";

    public EditText et_search;

    /**
     * Set once in initViews, before buildSortedList runs, so every LocationSort is built with the
     * same flag.
     */
    public boolean isUseEnglishLanguage = false;

    /**
     * Every loaded region, sorted once and never filtered in place, so each search starts again
     * from the full set.
     */
    public List<LocationSort> locationList = new ArrayList<>();

    /**
     * The list currently shown, the same object handed to the adapter, so its indices match
     * ListView positions for the side-bar lookups.
     */
    public List<LocationSort> filterList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * True while a side-bar-driven smooth scroll is running; it is set by the side-bar listener
     * and cleared only when the list reports SCROLL_STATE_IDLE.
     */
    public boolean scrolling = false;

    @Override
    public void initViews() {
        super.initViews();
        setStatusBarDefaultColor();
        setContentView(2131558479);

        lv_all_location = findViewById(2131362442);
        bubble_list = findViewById(2131361875);
        et_search = findViewById(2131361988);
        View iv_back = findViewById(2131363066);
        iv_back.setOnClickListener(this);

        locationAdapter = new LocationAdapter(V5LocationActivity.this, new ArrayList<>(), true);
        lv_all_location.setAdapter(locationAdapter);

        String language = SettingsHelper.getAppLanguage(V5LocationActivity.this);
        // 判断当前的要显示的语言
        if ("ENGLISH".equals(language)) {
            // Any other language value leaves the default false.
            isUseEnglishLanguage = true;
        }

        //侧边栏滑动监听
        bubble_list.setScrollerListener(new BubbleScrollListener() {

            @Override
            public void onLetterScrolled(float percent, int pos) {
                // For example, pos 2 gives "C", and the loop jumps to the first row whose
                // sortLetter is "C"; if no row starts with that letter, nothing happens.
                String letter = String.valueOf(LETTERS.charAt(pos));
                // 遍历地区列表，获得首字母是此字母的位置
                for (int i = 0; i < filterList.size(); i++) {
                    if (filterList.get(i).sortLetter.equals(letter)) {
                        scrolling = true;
                        lv_all_location.smoothScrollToPosition(i);
                        return;
                    }
                }
            }

            @Override
            public void onLetterTouched(int pos) {
                // Same lookup as onLetterScrolled, but it does nothing when the list is empty.
                if (filterList != null && filterList.size() > 0) {
                    String letter = String.valueOf(LETTERS.charAt(pos));
                    // 遍历地区列表，获得首字母是此字母的位置
                    for (int i = 0; i < filterList.size(); i++) {
                        if (filterList.get(i).sortLetter.equals(letter)) {
                            scrolling = true;
                            lv_all_location.smoothScrollToPosition(i);
                            return;
                        }
                    }
                }
            }
        });

        //ListView滑动监听
        lv_all_location.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped during a side-bar scroll so rows passing by don't overwrite the letter
                // the user picked.
                if (scrolling)
                    return;
                if (filterList == null || filterList.size() == 0)
                    return;
                // At the top, the bar is reset to index 0 rather than to the first row's letter.
                if (firstVisibleItem == 0) {
                    bubble_list.setCurrentIndex(0);
                } else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    //滑动到最后一项
                    String letter = filterList.get(filterList.size() - 1).sortLetter;
                    // Once the last row is visible, the last row's letter is shown rather than the
                    // first visible one's, so the final section can be highlighted even if it
                    // never reaches the top.
                    if (!currentLetter.equals(letter)) {
                        bubble_list.setCurrentLetter(letter);
                        currentLetter = letter;
                    }
                } else {
                    // firstVisibleItem indexes filterList directly, which holds because the
                    // adapter's data is that same list.
                    String letter = filterList.get(firstVisibleItem).sortLetter;
                    bubble_list.setCurrentLetter(letter);
                    if (!currentLetter.equals(letter)) {
                        //显示在哪一个分区
                        bubble_list.setCurrentLetter(letter);
                        currentLetter = letter;
                    }
                }
            }

            // Only the idle state clears the flag, so a bar-driven scroll stays flagged through
            // its whole movement.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当前界面停止滚动
                if (scrollState == SCROLL_STATE_IDLE)
                    scrolling = false;
            }
        });

        // Must run before the first filter, since filterLocations returns early while locationList
        // is empty.
        buildSortedList();
        // An empty keyword keeps every region and marks each one with searchKey "####".
        filterLocations("");

        et_search.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Trimmed, so input that is only spaces acts as empty and shows the full list.
                String key = et_search.getText().toString().trim();
                //按照输入框的值进行搜索
                filterLocations(key);
            }
        });

        lv_all_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter at the click position, so it is the filtered row the user
                // saw.
                LocationSort locationInfo = (LocationSort) locationAdapter.getItem(position);
                returnSelectedCode(locationInfo);
            }
        });
    }

    /**
     * 从asset文件夹加载所有的地址信息
     */
    public final List<LocationInfo> loadLocations() {
        // Returned unchanged if anything fails, so a missing or malformed asset leaves the list
        // without rows.
        List<LocationInfo> allLocations = new ArrayList<>();
        try {
            InputStream inputStream = getAssets().open("phoneCode.json");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();//保存正常字符
            byte[] buffer = new byte[1024];
            int length;
            // Reads the whole asset into memory in 1 KB chunks.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // toString() decodes the bytes with the platform default charset.
            String json = outputStream.toString();
            inputStream.close();
            outputStream.close();

            Gson gson = new Gson();
            // A TypeToken is needed because the list's element type is erased at runtime.
            Type typeToken = new TypeToken<List<LocationInfo>>() {
            }.getType();
            List<LocationInfo> locations = gson.fromJson(json, typeToken);
            allLocations = locations;
        } catch (Exception e) {
            // Any read or parse failure is logged and swallowed.
            LogHelper.logError(e);
        }
        return allLocations;
    }

    /**
     * 构建location list集合
     */
    public final void buildSortedList() {
        // Appends to locationList without clearing it, then sorts the whole list by LocationSort's
        // own ordering.
        List<LocationInfo> locationInfos = loadLocations();
        for (LocationInfo obj : locationInfos) {
            locationList.add(new LocationSort(obj, isUseEnglishLanguage));
        }
        // 根据a-z进行排序源数据
        Collections.sort(locationList);
    }

    /**
     * 返回选中的号码前缀
     */
    public final void returnSelectedCode(LocationSort locationInfo) {
        Intent intent = new Intent();
        // The caller reads the code from the "LOCATION_PREFIX" extra on a RESULT_OK result.
        intent.putExtra("LOCATION_PREFIX", locationInfo.locationInfo.getPhone_code());
        setResult(RESULT_OK, intent);
        finish(); // 关闭 LocationActivity
    }

    /**
     * 根据输入框的输入值过滤匹配的地区
     */
    public final synchronized void filterLocations(String keyWord) {
        String letterList = "";
        // Tests run in order, and the first that passes sets searchKey and keeps the region: empty
        // keyword; case-insensitive substring of the name; a run of name characters whose pinyin
        // holds the keyword; then a match in simpleSpell mapped back onto the name. The method is
        // synchronized on the activity.
        List<LocationSort> fillterData = new ArrayList<>();
        // 编写匹配逻辑
        if (locationList == null || locationList.size() == 0)
            return;
        for (LocationSort sort : locationList) {
            if (TextUtils.isEmpty(keyWord)) {
                sort.searchKey = "####";
                fillterData.add(sort);
                continue;
            }
            String lowerKeyWord = keyWord.toLowerCase();
            if (sort.name != null && sort.name.toLowerCase().contains(lowerKeyWord)) {
                sort.searchKey = keyWord;
                fillterData.add(sort);
                continue;
            }
            // Returns the shortest run of name characters whose spelling holds the keyword, or ""
            // if none does.
            String key = findMatchSubstring(sort.name, lowerKeyWord);
            if (!TextUtils.isEmpty(key)) {
                sort.searchKey = key;
                fillterData.add(sort);
                continue;
            }
            String simpleSpell = sort.simpleSpell.toLowerCase();
            if (simpleSpell.contains(lowerKeyWord)) {
                Pattern pattern = Pattern.compile(Pattern.quote(lowerKeyWord));
                Matcher matcher = pattern.matcher(simpleSpell.toLowerCase());
                boolean found = matcher.find();
                if (found) {
                    // The match index in simpleSpell is applied directly to name; for example,
                    // simpleSpell "xg" and keyword "g" give start 1 and searchKey
                    // name.substring(1, 2).
                    int start = matcher.start();
                    try {
                        sort.searchKey = sort.name.substring(start, start + keyWord.length());
                        fillterData.add(sort);
                        continue;
                    } catch (Exception e) {
                        LogHelper.logError(e);
                    }
                }
            }
        }

        if (fillterData.size() > 0) {
            // Sorted again so regions sharing a sortLetter sit together before headers are
            // assigned.
            Collections.sort(fillterData);
            String lastLetter = null;
            // showLetter is true only on the first region of each letter group; for example,
            // letters A, A, B give true, false, true.
            for (LocationSort client : fillterData) {
                if (lastLetter != null && lastLetter.equals(client.sortLetter)) {
                    client.showLetter = false;
                } else {
                    client.showLetter = true;
                    lastLetter = client.sortLetter;
                    letterList += client.sortLetter;
                }
            }
        }
        // Replaced rather than changed in place, and set before setData, so side-bar lookups and
        // the adapter use the same list.
        filterList = fillterData;
        locationAdapter.setData(fillterData);
    }

    /**
     * 找到匹配的字符串
     */
    public static String findMatchSubstring(String text, String substring) {
        // No search runs unless the whole text's spelling holds the key. Otherwise every substring
        // is tried, shortest first and left to right within each length (a 3-character text tries
        // positions 0, 1, 2, then 0–1, 1–2, then all three). The first whose spelling holds the
        // key is returned. A null result, no match or any exception gives "".
        PinyinResult result = PinyinHelper.getSpell(text);
        if (result == null) {
            return "";
        }
        substring = substring.toLowerCase();
        try {
            if (result.spelling.toLowerCase().contains(substring)) {
                int length = text.length();
                for (int i = 1; i <= length; i++) {
                    for (int j = 0; j <= length - i; j++) {
                        String subStr = text.substring(j, j + i);
                        PinyinResult pinyinResult = PinyinHelper.getSpell(subStr);
                        if (pinyinResult.spelling.toLowerCase().contains(substring)) {
                            return subStr;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

}
