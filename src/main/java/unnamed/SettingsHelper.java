/*
 * Reads and writes single app settings in the private SharedPreferences file share_date. getValue
 * and putValue pick the typed SharedPreferences call from the runtime class of the value passed
 * in, and they handle only String, Integer, Boolean, Float and Long. Each named accessor below
 * calls one of them with a fixed key. For reads, it also passes a non-null default whose type
 * decides which typed getter is used. Firmware keys get the numeric type appended, so each type
 * has its own entry.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference持久化
 */
public final class SettingsHelper {

    /**
     * 获取配置值
     *
     * @param context 上下文
     * @param key     键
     * @param rvl     值
     * @return 配置值
     */
    public static Object getValue(Context context, String key, Object rvl) {
        // Starts as the default, so every failure path returns it unchanged; a null default makes
        // getClass throw, which is caught, so null comes back.
        Object result = rvl;

        try {
            // Dispatching on the simple class name means the default's type decides which getter
            // runs; for any other type the default is returned without reading.
            String className = result.getClass().getSimpleName();

            SharedPreferences sp = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
            if ("String".equals(className)) {
                // SharedPreferences getters throw ClassCastException when the stored value has
                // another type, and the catch below then returns the default; for example, a
                // String stored under a key that is read with default false yields false.
                result = sp.getString(key, (String) rvl);
            } else if ("Integer".equals(className)) {
                result = sp.getInt(key, (Integer) rvl);
            } else if ("Boolean".equals(className)) {
                result = sp.getBoolean(key, (Boolean) rvl);
            } else if ("Float".equals(className)) {
                result = sp.getFloat(key, (Float) rvl);
            } else if ("Long".equals(className)) {
                result = sp.getLong(key, (Long) rvl);
            }

        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * 设置配置值
     *
     * @param context 上下文
     * @param key     键
     * @param rvl     值
     */
    public static void putValue(Context context, String key, Object rvl) {
        // A null value is ignored rather than removing the key, so the earlier stored value stays.
        if (rvl != null) {
            try {
                String className = rvl.getClass().getSimpleName();

                SharedPreferences sp = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // A value of any other type reaches apply with no edit, so nothing changes.
                if ("String".equals(className)) {
                    editor.putString(key, (String) rvl);
                } else if ("Integer".equals(className)) {
                    editor.putInt(key, (Integer) rvl);
                } else if ("Boolean".equals(className)) {
                    editor.putBoolean(key, (Boolean) rvl);
                } else if ("Float".equals(className)) {
                    editor.putFloat(key, (Float) rvl);
                } else if ("Long".equals(className)) {
                    editor.putLong(key, (Long) rvl);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a following getValue already sees the new value.
                editor.apply();
            } catch (Exception e) {
                // Errors are logged and the value is dropped; the caller is not told.
                LogHelper.logError(e);
            }
        }
    }

    // ==============================================================

    /**
     * APP语言
     */
    public static String getAppLanguage(Context context) {
        // The cast holds because getValue returns either a stored String or this String default: a
        // value of another type under the key makes getString throw, and the default comes back.
        return (String) getValue(context, "app_language", "DEFAULT");
    }

    public static void setAppLanguage(Context context, String rvl) {
        putValue(context, "app_language", rvl);
    }

    /**
     * 版本渠道
     */
    public static String getVersionChannel(Context context) {
        // Defaults to stable when no channel was saved, which isPreviewChannel treats as not a
        // preview.
        return (String) getValue(context, "version_channel", "stable");
    }

    public static void setVersionChannel(Context context, String rvl) {
        putValue(context, "version_channel", rvl);
    }

    /**
     * 内测计划开关
     */
    public static boolean isBetaOpened(Context context) {
        // Unboxing cannot fail here, because the Boolean default keeps getValue on the getBoolean
        // branch and a mismatch falls back to this non-null default.
        return (boolean) getValue(context, "beta_opened", false);
    }

    public static void setBetaOpened(Context context, boolean rvl) {
        putValue(context, "beta_opened", rvl);
    }

    /**
     * 文本自言自听
     */
    public static boolean isTextSelfAudible(Context context) {
        return (boolean) getValue(context, "text_self_audible", true);
    }

    public static void setTextSelfAudible(Context context, boolean rvl) {
        putValue(context, "text_self_audible", rvl);
    }

    /**
     * 文本自言自见
     */
    public static boolean isTextSelfVisible(Context context) {
        return (boolean) getValue(context, "text_self_visible", true);
    }

    public static void setTextSelfVisible(Context context, boolean rvl) {
        putValue(context, "text_self_visible", rvl);
    }

    /**
     * 说话指南
     */
    public static boolean isChatGuideOpen(Context context) {
        return (boolean) getValue(context, "chat_guide_open", false);
    }

    public static void setChatGuideOpen(Context context, boolean rvl) {
        putValue(context, "chat_guide_open", rvl);
    }

    /**
     * EOY指南
     */
    public static boolean isEoyGuideOpen(Context context) {
        return (boolean) getValue(context, "eoy_guide_open", false);
    }

    public static void setEoyGuideOpen(Context context, boolean rvl) {
        putValue(context, "eoy_guide_open", rvl);
    }

    /**
     * AI耳机
     */
    public static boolean isAiBudsOpen(Context context) {
        return (boolean) getValue(context, "ai_buds_open", false);
    }

    public static void setAiBudsOpen(Context context, boolean rvl) {
        putValue(context, "ai_buds_open", rvl);
    }

    /**
     * WAV实验性功能开关
     */
    public static boolean isWavExperience(Context context) {
        return (boolean) getValue(context, "wav_experience", false);
    }

    public static void setWavExperience(Context context, boolean rvl) {
        putValue(context, "wav_experience", rvl);
    }

    /**
     * GDV实验性功能开关
     */
    public static boolean isGdvExperience(Context context) {
        return (boolean) getValue(context, "gdv_experience", false);
    }

    public static void setGdvExperience(Context context, boolean rvl) {
        putValue(context, "gdv_experience", rvl);
    }

    /**
     * 会议实验性功能开关
     */
    public static boolean isMeetingExperience(Context context) {
        return (boolean) getValue(context, "meeting_experience", false);
    }

    public static void setMeetingExperience(Context context, boolean rvl) {
        putValue(context, "meeting_experience", rvl);
    }


    /**
     * EQ自定义实验性功能开关
     */
    public static boolean isEqCustomExperience(Context context) {
        return (boolean) getValue(context, "eq_custom_experience", false);
    }

    public static void setEqCustomExperience(Context context, boolean rvl) {
        putValue(context, "eq_custom_experience", rvl);
    }

    /**
     * 登录账号
     */
    public static String getUserAccount(Context context) {
        // An empty string is returned when nothing is stored; setUserAccount(null) leaves the old
        // account in place instead of clearing it.
        return (String) getValue(context, "user_account", "");
    }

    public static void setUserAccount(Context context, String rvl) {
        putValue(context, "user_account", rvl);
    }

    /**
     * 登录token
     */
    public static String getAccountToken(Context context) {
        // Tokens are String entries like the other settings, and an empty string means none is
        // stored.
        return (String) getValue(context, "account_token", "");
    }

    public static void setAccountToken(Context context, String rvl) {
        putValue(context, "account_token", rvl);
    }

    /**
     * 登录refreshToken
     */
    public static String getRefreshToken(Context context) {
        return (String) getValue(context, "refresh_token", "");
    }

    public static void setRefreshToken(Context context, String rvl) {
        putValue(context, "refresh_token", rvl);
    }

    /**
     * 远端推送包版本
     */
    public static String getRemotePkgVersion(Context context) {
        return (String) getValue(context, "remote_pkg_version", "");
    }

    public static void setRemotePkgVersion(Context context, String rvl) {
        putValue(context, "remote_pkg_version", rvl);
    }

    /**
     * 升级包路径
     */
    public static String getUpgradePkgPath(Context context) {
        return (String) getValue(context, "upgrade_pkg_path", "");
    }

    public static void setUpgradePkgPath(Context context, String rvl) {
        putValue(context, "upgrade_pkg_path", rvl);
    }

    /**
     * 固件大小
     */
    public static String getFirmwareSize(Context context, int type) {
        // The key is built per type; for example, type 3 reads firmware_size_3, so sizes for
        // different types never overwrite each other.
        return (String) getValue(context, "firmware_size_" + type, "");
    }

    public static void setFirmwareSize(Context context, int type, String rvl) {
        // Writes under the same per-type key that getFirmwareSize reads.
        putValue(context, "firmware_size_" + type, rvl);
    }

    /**
     * 固件地址
     */
    public static String getFirmwareUrl(Context context, int type) {
        return (String) getValue(context, "firmware_url_" + type, "");
    }

    public static void setFirmwareUrl(Context context, int type, String rvl) {
        putValue(context, "firmware_url_" + type, rvl);
    }

    /**
     * 固件信息
     */
    public static String getFirmwareInfo(Context context, int type) {
        return (String) getValue(context, "firmware_info_" + type, "");
    }

    public static void setFirmwareInfo(Context context, int type, String rvl) {
        putValue(context, "firmware_info_" + type, rvl);
    }

    /**
     * 固件版本
     */
    public static String getFirmwareVersion(Context context, int type) {
        return (String) getValue(context, "firmware_version_" + type, "");
    }

    public static void setFirmwareVersion(Context context, int type, String rvl) {
        putValue(context, "firmware_version_" + type, rvl);
    }

    /**
     * 语料包版本
     */
    public static String getCorpusVersion(Context context) {
        // The version is stored as a String, with "0" when it is absent.
        return (String) getValue(context, "corpus_version", "0");
    }

    public static void setCorpusVersion(Context context, String rvl) {
        putValue(context, "corpus_version", rvl);
    }

    /**
     * 语料是否是联网返回
     */
    public static boolean isCorpusIsNet(Context context) {
        return (boolean) getValue(context, "corpus_is_net", false);
    }

    public static void setCorpusIsNet(Context context, boolean rvl) {
        putValue(context, "corpus_is_net", rvl);
    }

    /**
     * 最后一次的缩放比例
     */
    public static float getLastFontScale(Context context) {
        // The literal 0f boxes to Float, so getFloat is used, and 0 is returned until a scale is
        // saved.
        return (float) getValue(context, "last_font_scale", 0f);
    }

    public static void setLastFontScale(Context context, float rvl) {
        putValue(context, "last_font_scale", rvl);
    }

    /**
     * 是否是预览版本
     */
    public static boolean isPreviewChannel(Context context) {
        String versionChanel = getVersionChannel(context);
        // Only alpha and beta count as preview; the default stable and any other stored channel
        // give false.
        return "alpha".equals(versionChanel) || "beta".equals(versionChanel);
    }

    /**
     * 语录类型
     */
    public static String getQuoteType(Context context) {
        return (String) getValue(context, "quote_type", "POETRY");
    }

    public static void setQuoteType(Context context, String rvl) {
        putValue(context, "quote_type", rvl);
    }

    /**
     * 语录请求姓名
     */
    public static void setQuoteName(Context context, String rvl) {
        putValue(context, "quote_name", rvl);
    }

    /**
     * 自动切换
     */
    public static boolean isBudAutoSwitch(Context context) {
        return (boolean) getValue(context, "bud_auto_switch", false);
    }

    public static void setBudAutoSwitch(Context context, boolean rvl) {
        putValue(context, "bud_auto_switch", rvl);
    }

    /**
     * 文本加密开关
     */
    public static boolean isTextEncryptShow(Context context) {
        // Defaults to true, unlike the experiment switches, which default to false.
        return (boolean) getValue(context, "text_encrypt_show", true);
    }

    public static void setTextEncryptShow(Context context, boolean rvl) {
        putValue(context, "text_encrypt_show", rvl);
    }

    /**
     * 文本加密时间限制
     */
    public static long getTextEncryptLimit(Context context) {
        // The long literal boxes to Long, which selects getLong; 86400000 is the result when
        // nothing is stored.
        return (long) getValue(context, "text_encrypt_limit", 86400000L);
    }

    public static void setTextEncryptLimit(Context context, long rvl) {
        putValue(context, "text_encrypt_limit", rvl);
    }


    /**
     * 文本解密显示文本
     */
    public static boolean isTextDecryptShowText(Context context) {
        return (boolean) getValue(context, "text_decrypt_show_text", true);
    }

    public static void setTextDecryptShowText(Context context, boolean rvl) {
        putValue(context, "text_decrypt_show_text", rvl);
    }

    /**
     * 文本解密播放语音
     */
    public static boolean isTextDecryptPlayVoice(Context context) {
        return (boolean) getValue(context, "text_decrypt_play_voice", true);
    }

    public static void setTextDecryptPlayVoice(Context context, boolean rvl) {
        putValue(context, "text_decrypt_play_voice", rvl);
    }

    /**
     * 文本风格实验
     */
    public static boolean isTextStyleExperience(Context context) {
        return (boolean) getValue(context, "text_style_experience", false);
    }

    public static void setTextStyleExperience(Context context, boolean rvl) {
        putValue(context, "text_style_experience", rvl);
    }

}
