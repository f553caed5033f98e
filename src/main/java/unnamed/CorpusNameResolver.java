/*
 * Works out the display name of the active text corpus from settings and the LitePal database,
 * querying again on every call. Text encryption overrides everything. A CUSTOM quote type uses the
 * chat type flagged as in use and saves its name back to settings. Otherwise the stored quote type
 * is matched against corpus rows ordered by code, or against the built-in title maps when that
 * table is empty. Anything left unresolved gets the fixed Chinese default.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.sd.quantum.ble.table.LocalChatType;
import com.sd.quantum.ble.table.LocalCorpusType;

import java.util.LinkedHashMap;
import java.util.List;

import org.litepal.LitePal;

/**
 * 语料库名称解析工具类
 * 提供简单的接口根据code获取name，不需要缓存
 */
public class CorpusNameResolver {

    /**
     * 默认名称
     */
    public static String defaultCorpusName = "唐诗宋词";

    /** The name of the cover text chosen last (the earbud card's chat-text panel shows it). */
    public static String currentChineseTitle = "";

    /**
     * 获取当前语料库名称
     *
     * @return 名称，如果找不到返回默认值
     */
    public static String getCorpusName(Context context) {

        //文字加密
        if (SettingsHelper.isTextEncryptShow(context)) {
            return LocaleUtils.isEnglish(context) ? "Garbled Text" : "乱码";
        }

        if ("CUSTOM".equals(SettingsHelper.getQuoteType(context))) {
            // The first row whose using column is "1" wins. Its name is also written to settings
            // as a side effect. If no row is flagged, control falls through to the corpus lookup.
            final LocalChatType chatType = LitePal.where("using = ?", "1").findFirst(LocalChatType.class);
            if (chatType != null) {
                final String chatName = chatType.getName();
                SettingsHelper.setQuoteName(context, chatName);
                return chatName;
            }
        }
        final List<LocalCorpusType> corpusTypes = LitePal.order("code").find(LocalCorpusType.class);
        if (corpusTypes == null || corpusTypes.isEmpty()) {
            // When the table is empty, an unset type and "tssc" both map to the "POETRY" key, and
            // the map is chosen by UI language.
            String abcName = SettingsHelper.getQuoteType(context);
            if (TextUtils.isEmpty(abcName) || "tssc".equals(abcName))
                abcName = "POETRY";
            final LinkedHashMap<String, String> titleMaps =  LocaleUtils.isEnglish(context) ? QuoteLibrary.englishTitles : QuoteLibrary.chineseTitles;
            if (titleMaps.containsKey(abcName)) {
                final String sname = titleMaps.get(abcName);
                if (!TextUtils.isEmpty(sname))
                    return sname;
            }
        } else {
            String abcCode = SettingsHelper.getQuoteType(context);
            // When the table has rows, an unset type or any key of the built-in Chinese title map
            // is looked up as "tssc".
            if (TextUtils.isEmpty(abcCode) || QuoteLibrary.chineseTitles.containsKey(abcCode))
                abcCode = "tssc";
            for (LocalCorpusType type : corpusTypes) {
                if (type.getCode() != null && type.getCode().equals(abcCode))
                    return type.getName();
            }
        }

        // 找不到对应的名称，返回默认值
        return "唐诗宋词";
    }

}
