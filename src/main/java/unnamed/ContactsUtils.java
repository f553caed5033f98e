/*
 * Reads the device's contacts through the Android ContentResolver and returns them as Contact
 * objects, each with its phone numbers cleaned and de-duplicated. queryContacts does the work: it
 * checks the context and the READ_CONTACTS permission, walks every row of the contacts table, and
 * calls getPhoneNumbers once per contact. It then filters by an optional search key against the
 * name or the numbers, and finally sorts. Failures are swallowed, so callers get an empty or
 * partial list instead of an exception. getContacts is the unfiltered shortcut, sorted by name.
 */
package unnamed;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.sd.quantum.ble.modelv5.contact.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 联系人工具类
 */
public class ContactsUtils {

    private static final Uri URI_CONTACTS = ContactsContract.Contacts.CONTENT_URI;
    private static final Uri URI_PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    /**
     * 获取所有联系人（带电话号码）
     * @param context 上下文（可以是 Activity/Application/Service）
     * @return 联系人列表
     */
    public static List<Contact> getContacts(Context context) {
        // With no search key and no comparator, the result is every contact that has a name and at
        // least one number, sorted by name ignoring case.
        return queryContacts(context, null, null);
    }

    /**
     * 查询联系人（支持搜索和排序）
     * @param context 上下文
     * @param searchKey 搜索关键词（null 表示查全部）
     * @param sort 排序方式（null 表示按姓名排序）
     * @return 联系人列表
     */
    public static List<Contact> queryContacts(Context context, String searchKey, Comparator<Contact> sort) {
        List<Contact> contacts = new ArrayList<>();
        // A null context or a missing permission gives an empty list, never null.
        if (context == null) {
            return contacts;
        }
        // 检查权限
        if (!hasContactsPermission(context)) {
            return contacts;
        }

        ContentResolver resolver = context.getContentResolver();

        // 查询联系人基本信息
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
        };

        // There is no selection, so every contact row is read and all filtering happens in Java.
        String selection = null;
        String[] selectionArgs = null;

        try (Cursor contactCursor = resolver.query(
                URI_CONTACTS,
                projection,
                selection,
                selectionArgs,
                null
        )) {
            // The try-with-resources closes the cursor on every path, including this early return.
            if (contactCursor == null || contactCursor.getCount() == 0) {
                return contacts;
            }

            while (contactCursor.moveToNext()) {
                // A try around each row means one bad row is skipped and the remaining rows are
                // still read.
                try {
                    String contactId = getCursorString(contactCursor, ContactsContract.Contacts._ID);
                    String displayName = getCursorString(contactCursor, ContactsContract.Contacts.DISPLAY_NAME);
                    // getColumnIndexOrThrow throws if the column is absent; the inner catch then
                    // skips the row.
                    int hasPhone = contactCursor.getInt(
                            contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER)
                    );

                    // 验证必需字段
                    if (TextUtils.isEmpty(contactId) ||
                            TextUtils.isEmpty(displayName) ||
                            hasPhone == 0) { // 0 = false
                        continue;
                    }

                    // 获取电话号码
                    List<String> phoneNumbers = getPhoneNumbers(resolver, contactId);

                    // 如果有搜索关键词，检查是否匹配
                    if (searchKey != null && !searchKey.isEmpty()) {
                        // The name match is a case-sensitive substring test: "li" matches "Oliver"
                        // but not "Li Wei".
                        boolean nameMatch = displayName.contains(searchKey);
                        // Stored numbers have their separators stripped. A key written with them,
                        // such as "138-0013", therefore never matches "13800138000".
                        boolean phoneMatch = phoneNumbers.stream()
                                .anyMatch(phone -> containsText(searchKey,phone));

                        if (!nameMatch && !phoneMatch) {
                            continue; // 不匹配，跳过
                        }
                    }

                    Contact contact = new Contact(contactId, displayName, phoneNumbers);

                    // 只有姓名和电话不为空才添加
                    if (!TextUtils.isEmpty(displayName) && !phoneNumbers.isEmpty()) {
                        contacts.add(contact);
                    }

                } catch (Exception e) {
                }
            }

            // 排序
            if (sort != null) {
                // Sorting runs once, after all rows are collected, so the search filter never sees
                // the order.
                Collections.sort(contacts, sort);
            } else {
                // 默认按姓名排序
                Collections.sort(contacts, (c1, c2) ->
                        compareByName(c1, c2)
                );
            }

        } catch (Exception e) {
        }

        // Any contacts collected before an exception in the outer block are still returned.
        return contacts;
    }

    /**
     * 获取联系人的所有电话号码
     */
    public static List<String> getPhoneNumbers(ContentResolver resolver, String contactId) {
        // 使用 Set 自动去重
        Set<String> phoneSet = new HashSet<>();

        // The contact id is bound through "?" and is not concatenated into the selection.
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] selectionArgs = {contactId};

        // Only "data1" is read; it is the column that Phone.NUMBER names.
        try (Cursor phoneCursor = resolver.query(
                URI_PHONE,
                new String[]{"data1"}, // 直接指定列名
                selection,
                selectionArgs,
                null
        )) {
            if (phoneCursor != null && phoneCursor.getCount() > 0) {
                while (phoneCursor.moveToNext()) {
                    // The regex removes whitespace, hyphens, parentheses and plus signs, so "+86
                    // (138) 0013-8000" becomes "8613800138000".
                    String phone = getCursorString(phoneCursor, "data1")
                            .replaceAll("\\s|-|\\(|\\)|\\+", ""); // 清理号码

                    // Numbers that were blank, or made only of removed characters, are skipped.
                    if (!TextUtils.isEmpty(phone)) {
                        phoneSet.add(phone);
                    }
                }
            }
        } catch (Exception e) {
        }

        // The HashSet merges numbers that differ only in formatting but gives no stable order.
        return new ArrayList<>(phoneSet);
    }

    /**
     * 安全地从 Cursor 获取字符串（避免 NPE）
     */
    public static String getCursorString(Cursor cursor, String columnName) {
        try {
            // getColumnIndex returns -1 when the cursor has no such column.
            int index = cursor.getColumnIndex(columnName);
            if (index == -1) {
                return "";
            }
            // A SQL NULL comes back as "", so callers can call string methods without a null
            // check.
            return cursor.getString(index) != null ? cursor.getString(index) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 检查是否有通讯录权限
     */
    public static boolean hasContactsPermission(Context context) {
        if (context == null) {
            return false;
        }
        // The result counts as granted only if it equals PackageManager.PERMISSION_GRANTED.
        return PermissionChecker2.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断电话号码是否包含搜索关键词
     */
    public static boolean containsText(String searchKey, String phone) {
        // The test is case-sensitive and asks whether the phone contains the key, not the reverse.
        return phone.contains(searchKey);
    }

    /**
     * 按姓名比较（忽略大小写）
     */
    public static int compareByName(Contact c1, Contact c2) {
        // Names are ordered ignoring case, so "alice" sorts before "Bob".
        return c1.getName().compareToIgnoreCase(c2.getName());
    }

}
