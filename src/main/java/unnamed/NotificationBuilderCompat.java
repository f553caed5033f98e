/*
 * Holds notification state for a compat-style builder. getNotificationExtras reads a
 * Notification's extras bundle by API level. Action is a plain data holder whose getters return
 * its public fields, except that getAllowGeneratedReplies fills its field lazily. Builder gathers
 * titles, intents, icons and flags in public fields, trimming text through trimCharSequence. build
 * hands the whole builder to NotificationBuildHelper, which reads those fields to produce the
 * Notification.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

public class NotificationBuilderCompat {
    public static Bundle getNotificationExtras(Notification notification) {
        // From API 19 the extras field is read directly, API 16 to 18 go through
        // NotificationExtrasHelper, and older levels return null, so callers must handle null.
        if (Build.VERSION.SDK_INT >= 19) {
            return notification.extras;
        } else if (Build.VERSION.SDK_INT >= 16) {
            return NotificationExtrasHelper.getExtras(notification);
        } else {
            return null;
        }
    }

    public static final class BubbleMetadataHelper {

        /**
         * The argument is ignored and null is always returned.
         */
        public static Notification.BubbleMetadata getBubbleMetadata(BubbleMetadataHelper bubbleMetadata) {
            return null;        }
    }

    public static abstract class Style {
    }
 public static class Action {
     @Deprecated
     public int icon;

     /**
      * Holds an IconCompat despite its name; getAllowGeneratedReplies fills it on demand.
      */
     public IconCompat allowGeneratedReplies;

     public RemoteInputSpec[] remoteInputs;
     public boolean dataOnlyRemoteInputs;

     public boolean iconFlag;

     public RemoteInputSpec[] extras;
     public boolean showsUserInterface;
     public int semanticAction;
     public CharSequence authenticationRequired;

     public PendingIntent pendingIntent;
     public Bundle actionIntent;


     public PendingIntent getPendingIntent() {
return pendingIntent;
     }

     /**
      * Returns the boolean iconFlag, not the int icon resource.
      */
     public boolean getIcon() {
         return iconFlag;
     }

     public RemoteInputSpec[] getExtras() {
         return extras;
     }

     public Bundle getActionIntent() {
return actionIntent;
     }

     public IconCompat getAllowGeneratedReplies() {
         // Runs only while the field is unset and icon is nonzero. The value from IconCompat.b
         // with icon is cached, so changing icon afterwards has no effect once this getter has
         // run.
         if (allowGeneratedReplies == null && icon != 0) {
             allowGeneratedReplies = IconCompat.b(null, "", icon);
         }

         return allowGeneratedReplies;
     }

     public RemoteInputSpec[] getRemoteInputs() {
         return remoteInputs;
     }

     public int getSemanticAction() {
return semanticAction;
     }

     public boolean getDataOnlyRemoteInputs() {
return dataOnlyRemoteInputs;
     }

     public CharSequence getAuthenticationRequired() {
         return authenticationRequired;

     }

     public boolean getShowsUserInterface() {
        return showsUserInterface;
    }


 }
    public static class Builder {
        public ArrayList<NotificationPerson> people = new ArrayList<>();
        public boolean localOnly;
        public Notification builtNotification;
        public CharSequence contentTitle;
        public CharSequence contentText, subText;
        public CharSequence[] remoteInputHistory;
        public int number;
        public int progress, progressMax;
        public boolean progressIndeterminate;
        public Icon largeIconObject;
        /**
         * The parameter is named contentTitle, but it sets contentText, trimmed to
         * MAX_CHARSEQUENCE_LENGTH.
         */
        public Builder setContentText(CharSequence contentTitle) {
            this.contentText = trimCharSequence(contentTitle);
            return this;
        }

        /**
         * Null passes through unchanged. A 6000-character text is cut to its first 5 * 1024 = 5120
         * characters, and shorter text is returned as is.
         */
        public static CharSequence trimCharSequence(CharSequence s) {
            if (s == null) {
                return s;
            }
            return (s.length() > MAX_CHARSEQUENCE_LENGTH)
                    ? s.subSequence(0, MAX_CHARSEQUENCE_LENGTH)
                    : s;
        }

        /**
         * The max length of CharSequences accepted by Builder.
         */
       public static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024; // characters

        public Builder setContentTitle(CharSequence contentTitle) {
            this.contentTitle = trimCharSequence(contentTitle);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            // Writes straight into the Notification made in the constructor, not into a builder
            // field.
            notification.icon = icon;
            return this;
        }




        public ArrayList<Action> actions = new ArrayList<>();
        public ArrayList<Action> invisibleActions = new ArrayList<>();
        @Deprecated
        public ArrayList<String> legacyPeople;
        public boolean onlyAlertOnce = false;
        /**
         * Only showTimestamp has an initializer, so showWhen starts false and showTimestamp starts
         * true.
         */
        public boolean showWhen, showTimestamp = true;

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public PendingIntent contentIntent, fullScreenIntent;
        public boolean showBadge;
        public BubbleMetadataHelper bubbleMetadata;
        public RemoteViews headsUpContentView, bigContentView, publicContentView, contentView;
        public Builder(Context context, String channelId) {
            //构建通知构造器并初始化默认值；
            notification = new Notification();
            this.context = context;
            this.channelId = channelId;
            // The timestamp is taken when the builder is made, not when build runs. The builder's
            // separate when field stays 0.
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            defaults = 0;
            legacyPeople = new ArrayList<>();
            visible = true;
        }

        public String channelId;

        public String category;
        public int defaults;
        public String group,sortKey;
        public String shortcutId;
        public boolean groupSummary;
        public Bitmap largeIcon;

        public Context context;

        public Bundle getExtras() {
            // The Bundle is made on first call, and the same instance comes back afterwards, so
            // callers can add entries to it.
            if (extras == null) {
                extras = new Bundle();
            }
            return extras;
        }

        public Bundle extras;
        public int color, groupAlertBehavior, visibility, priority;
        public long when;
        public Notification notification;
        public boolean colorized, visible;


        public Notification build() {
            // Each call makes a new NotificationBuildHelper from the builder's current fields.
            return new NotificationBuildHelper(this).build();
        }

        public CharSequence mContentInfo, mTickerText;
        public Style mStyle;

    }
}
