/*
 * Drives a buds status screen entirely through static state. init binds the views from a root and
 * wires the search button, then setConnected, updateBatteryLevels, setCharging, updateAncStatus
 * and updateBudSide rewrite visibilities, texts and images as device events arrive. The connection
 * flag recorded by setConnected is what the search click listener checks before opening the search
 * screen. Layout choices also read the shared ConnectionStatus and AppConfig values, in particular
 * whether budGeneration equals 2. init must run before the other methods, because they dereference
 * the bound fields, several without a null check.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.quantum.ble.activity.V5SearchDeviceActivity;
import com.sd.quantum.ble.gaia.data.ZkBattery;
import com.sd.quantum.ble.widget.DeviceBattery;

public
class
V5BudsStateController
{

    /**
     * Set only by init and read through getActivity; the activity parameter of setConnected is a
     * separate value and is not stored here.
     */
    public static Activity activity ;

    /**
     * caseIcon also guards the whole icon block of setConnected: when it is null, none of the
     * connect or disconnect visuals there are applied.
     */
    public static ImageView caseIcon ;

    public static ImageView deviceIcon ;

    /**
     * Both side containers are hidden by setConnected and shown one at a time by updateBudSide.
     */
    public static View leftContainer ;

    public static View rightContainer ;

    /**
     * secondaryContainer and tertiaryContainer are shown only while disconnected, each after its
     * own null check.
     */
    public static View secondaryContainer ;

    public static View tertiaryContainer ;

    /**
     * leftBattery and rightBattery receive level, visibility and charging updates together,
     * keeping the two bud indicators in step.
     */
    public static DeviceBattery    leftBattery ;

    public static DeviceBattery    rightBattery ;

    public static DeviceBattery    boxBattery ;

    public static TextView         leftLevelText ;

    public static TextView         rightLevelText ;

    public static TextView         boxLevelText ;

    public static ImageView        leftBudIcon ;

    public static ImageView        rightBudIcon ;

    public static ImageView        boxIcon ;

    /**
     * Shown only for generation 2 buds by updateBatteryLevels, and made invisible on disconnect.
     */
    public static View             boxBatteryGroup ;

    public static View             leftRightGroup ;

    public static View             leftGroup ;

    public static View             boxGroup ;
    public static View             ancGroup ;

    public static ImageView        searchButton ;

    /**
     * Written by setConnected and read by searchClickListener, which refuses to open the search
     * screen while it is false; it is false until the first setConnected call.
     */
    public static boolean connected ;

    /**
     * Shared click handler for the search button, attached in init.
     */
    public final static
    View.OnClickListener
    searchClickListener =
                        new View.OnClickListener ()
                        {
                            @SuppressLint ("MissingPermission")
                            @Override
                            public void onClick ( View view )
                            {
                                // Acts only for the view whose id matches the one the search
                                // button was looked up with in init.
                                if ( view . getId
                                     (
                                     )
                                  ==
                                     2131362102
                                   )
                                {
                                    try
                                    {
                                        // Before init, or if init got a null activity, the click
                                        // is ignored.
                                        if (
                                            null
                                         ==
                                            V5BudsStateController .getActivity
                                            (
                                            )
                                           )
                                        {
                                            return;
                                        }

                                        // Bluetooth must be on; otherwise a toast shows
                                        // AppConstants.BLE_UNAVAILABLE_TIP and nothing opens.
                                        if
                                        (
                                            !
                                            BluetoothState .isBluetoothEnabled
                                            (
                                                V5BudsStateController .getActivity
                                                (
                                                    )
                                               )
                                           )
                                        {
                                            ToastUtil .show
                                            (
                                                V5BudsStateController .getActivity
                                                (
                                                    )
                                              ,
                                                AppConstants .BLE_UNAVAILABLE_TIP
                                               )
                                          ;

                                            return ;
                                        }

                                        // With Bluetooth on but no connection recorded, a toast is
                                        // shown instead. Its text comes from
                                        // StringResolver.getStringOrDefault, with the literal
                                        // passed as the default.
                                        if
                                        (
                                            !
                                            connected
                                           )
                                        {
                                            ToastUtil .show
                                            (
                                                V5BudsStateController .getActivity
                                                (
                                                )
                                              ,
                                                StringResolver .getStringOrDefault
                                                (
                                                    V5BudsStateController .getActivity
                                                    (
                                                     )
                                                  ,
                                                    2131756448
                                                  ,
                                                    "请先连接耳机"
                                                  )
                                              )
                                           ;
                                            return ;
                                        }

                                        // The search activity starts only after all three checks
                                        // pass, launched from the stored activity.
                                        V5BudsStateController .getActivity
                                        (
                                        )
                                        .startActivity
                                        (
                                            new Intent
                                            (
                                                V5BudsStateController .getActivity
                                                (
                                                ) ,
                                                V5SearchDeviceActivity.class
                                              )
                                          ) ;

                                    }

                                    catch (
                                           Exception e
                                          )
                                    {
                                        // Any exception in the chain is logged and swallowed, so a
                                        // failed start leaves the screen as it was.
                                        LogHelper .logError
                                        (
                                            e
                                          ) ;
                                    }

                                }

                            }
                        } ;

    public static
    void
    init (
       final Activity mactivity ,
       final View mroot
          )
    {
        // Stored first so getActivity works for everything triggered after init.
        activity = mactivity ;

        // Each lookup fills a static field; a missing id leaves that field null, and only some
        // later uses check for null.
        caseIcon = mroot .findViewById

                           (
                               2131362123
                           ) ;

        deviceIcon = mroot .findViewById

                           (
                               2131362112
                           ) ;

        leftContainer = mroot .findViewById

                        (
                            2131362125
                        ) ;

        rightContainer = mroot .findViewById

                         (
                             2131362126
                         ) ;

        leftBattery = mroot .findViewById

                           (
                            2131361886
                           ) ;

        rightBattery = mroot .findViewById

                           (
                            2131361887
                           ) ;

        leftLevelText = mroot .findViewById

                           (
                            2131362780
                           ) ;

        rightLevelText = mroot .findViewById

                           (
                            2131362781
                           ) ;

        secondaryContainer = mroot .findViewById

            (
                2131362922
            ) ;

        tertiaryContainer = mroot .findViewById

            (
                2131362747
            ) ;

        leftBudIcon = mroot .findViewById

                           (
                            2131362129
                           ) ;

        rightBudIcon = mroot .findViewById

                           (
                            2131362148
                           ) ;

        boxIcon = mroot .findViewById

                           (
                            2131362122
                           ) ;

        mroot .findViewById

                               (
                                2131362559
                               ) ;

        leftRightGroup = mroot .findViewById

                        (
                         2131362124
                        ) ;

        leftGroup = mroot .findViewById

                                (
                                 2131362565
                                ) ;

        boxBattery = mroot .findViewById

                           (
                            2131361885
                           ) ;

        boxLevelText = mroot .findViewById

                           (
                            2131362779
                           ) ;

        boxGroup = mroot .findViewById

                        (
                         2131362424
                        ) ;

        ancGroup = mroot .findViewById

                            (
                             2131362425
                            ) ;

        searchButton = mroot .findViewById

                             (
                              2131362102
                             ) ;

        boxBatteryGroup = mroot .findViewById

                        (
                         2131362269
                        ) ;

        // The listener is attached only after searchButton is bound; a layout without that view
        // makes this call throw.
        searchButton .setOnClickListener

            (
                searchClickListener
            ) ;

        clear
        (
            ) ;
    }

    /**
     * Toggles the ANC group from the device name and bud generation, logging rather than throwing
     * on any failure, such as an unbound view.
     */
    public static
    void
    updateAncStatus ()
    {
        try
        {
            // hasAnc needs a non-null AppConfig.deviceName containing "(anacc)"; connectedToBud is
            // true for every budGeneration value except 2.
            boolean hasAnc =

                    (
                             null != AppConfig.deviceName
                    )
                    &&
                    (
                             true
                    ==
                             AppConfig.deviceName.contains
                             (
                                 "(anacc)"
                             )
                    )
           ,
            connectedToBud = ( ConnectionStatus.budGeneration.get  () !=  2 ) ;

            // Visible only when both hold: a name with "(anacc)" and generation 1 shows the group,
            // while the same name with generation 2 hides it.
            ancGroup
            .setVisibility (
                    hasAnc && connectedToBud ? View.VISIBLE : View.GONE
                           ) ;

            // For any generation other than 2 the box group is hidden; for generation 2 it is left
            // unchanged.
            if ( connectedToBud )
            {
                boxGroup .setVisibility (
                        View      .GONE
                                        ) ;
            }
        }

        catch ( Exception e )
        {
            LogHelper.logError ( e ) ;
        }
    }

    /**
     * Writes the three battery levels into texts and gauges. There is no catch here, so a null
     * battery or an unbound view throws to the caller.
     */
    public static
    void
    updateBatteryLevels
    (
        ZkBattery battery
    )
    {
        int        leftLevel   = battery .getLeftLevel  (),
                   rightLevel  = battery .getRightLevel (),
                   boxBatLvl   = battery .getBoxLevel   () ;

        // Each level is clamped to 0..100, e.g. -5 becomes 0, 130 becomes 100 and 57 stays 57.
        leftLevel   = Math.min  (
                        Math.max ( 0   , leftLevel  ) ,
                        100
                               ) ;

        rightLevel  = Math.min  (
                        Math.max ( 0   , rightLevel ) ,
                        100
                               ) ;

        boxBatLvl   = Math.min  (
                        Math.max ( 0   , boxBatLvl  ) ,
                        100
                               ) ;

        // For generation 2 the box level is forced to 0 unless AppConfig.boxFirmware exists and
        // reports connected_to_bud as true.
        if (
              ConnectionStatus .budGeneration .get () ==  2
           )
        {
            if
            (
                null == AppConfig .boxFirmware
             ||
                true != AppConfig .boxFirmware.connected_to_bud
               )
            {
                boxBatLvl   = 0 ;
            }
        }

        String leftText, rightText, boxText ;

        // A level of 0 is shown as a dash placeholder, e.g. 0 gives "L/--%" and 42 gives "L/42%";
        // a real 0% reads the same as no reading.
        leftText  = leftLevel  == 0 ? "L/--%" : "L/" + leftLevel  + "%" ;

        rightText = rightLevel == 0 ? "R/--%" : "R/" + rightLevel + "%" ;

        boxText   = boxBatLvl  == 0 ? "--%"   :         boxBatLvl + "%" ;

        // Re-shows the bud gauges and texts that setConnected(false) made invisible.
        leftBattery  .setVisibility (   View .VISIBLE                   ) ;

        rightBattery .setVisibility (   View .VISIBLE                   ) ;

        leftLevelText.setVisibility (   View .VISIBLE                   ) ;

        rightLevelText.setVisibility (  View .VISIBLE                   ) ;

        leftLevelText  . setText    (   leftText                        ) ;

        // Gauges get the clamped level, including the 0 substituted for the box.
        leftBattery    . setEnergyLevel ( leftLevel                     ) ;

        rightLevelText . setText    ( rightText                         ) ;

        rightBattery   . setEnergyLevel ( rightLevel                     ) ;

        boxLevelText   . setText    ( boxText                           ) ;

        boxBattery     . setEnergyLevel ( boxBatLvl                     ) ;

        // Uses INVISIBLE rather than GONE for other generations, so the group keeps its layout
        // space.
        if (
            null != boxBatteryGroup
           )
        {
            boxBatteryGroup.setVisibility
            (
                ConnectionStatus .budGeneration .get () ==  2
              ?
                View .VISIBLE
              :
                View .INVISIBLE
            ) ;
        }
    }

    /**
     * Sets both bud gauges to the same charging state, only when both are bound; the box gauge is
     * not touched.
     */
    public static
    void
    setCharging ( boolean charging )
    {
        try
        {
            if
            (
                null != leftBattery
             &&
                null != rightBattery
               )
            {
                leftBattery  .setCharged  (
                    charging
                                          ) ;
                rightBattery .setCharged  (
                    charging
                                          ) ;
            }
        }

        catch ( Exception e )
        {
            // Errors are logged twice, once as a prefixed message and once as the exception
            // itself.
            LogHelper.logError ( "V5BudsStateController:" + e ) ;
            LogHelper.logError ( e                            ) ;
        }
    }

    /**
     * Switches every connection-dependent view between the connected and disconnected looks; a
     * failure at any step is logged and leaves the later steps unapplied.
     */
    public static
    void
    setConnected
    (
        Activity activity , boolean isConnected
    )
    {
        try
        {
            // Recorded before any view work, so the click listener sees the new state even if a
            // later step throws.
            V5BudsStateController.connected = isConnected;

            // Both side containers start hidden on every change; updateBudSide later shows one of
            // them.
            if ( null != leftContainer && null != rightContainer )
            {
                leftContainer.setVisibility (
                        View.GONE
                                            ) ;

                rightContainer.setVisibility (
                        View.GONE
                                             ) ;
            }

            // The search button's image reflects the flag, with one drawable per state.
            searchButton .setImageResource (
                    isConnected
                  ?
                    2131231180
                  :
                    2131231179
                                           ) ;

            if
            (
                null != caseIcon
               )
            {
                if
                (
                    !
                    isConnected
                   )
                {
                    // Disconnected: hide the bud gauges, texts and box battery group, clear
                    // charging, swap to the disconnected drawables, and reset both BudsHelper
                    // states to false with an empty text.
                    caseIcon .setImageResource

                             (
                             2131231209
                             ) ;

                    leftBattery .setVisibility ( View .INVISIBLE ) ;

                    rightBattery .setVisibility ( View .INVISIBLE ) ;

                    leftLevelText .setVisibility ( View .INVISIBLE ) ;

                    rightLevelText .setVisibility ( View .INVISIBLE ) ;

                    boxBatteryGroup .setVisibility ( View .INVISIBLE ) ;

                    leftBudIcon .setBackgroundResource

                                      (
                                      2131231328
                                      ) ;

                    rightBudIcon .setBackgroundResource

                                      (
                                      2131231328
                                      ) ;

                    boxIcon .setBackgroundResource

                                    (
                                    2131231328
                                    ) ;

                    leftBudIcon .setImageResource

                                (
                                2131231185
                                ) ;

                    rightBudIcon .setImageResource

                                 (
                                 2131231191
                                 ) ;

                    boxIcon .setImageResource

                            (
                            2131231189
                            ) ;

                    deviceIcon .setImageResource

                               (
                               0
                               ) ;

                    // leftGroup stays visible when disconnected, while boxGroup, ancGroup and
                    // leftRightGroup are removed.
                    leftGroup .setVisibility ( View .VISIBLE ) ;

                    boxGroup .setVisibility ( View .GONE ) ;

                    ancGroup .setVisibility ( View .GONE ) ;

                    leftBattery .setCharged ( false ) ;

                    rightBattery .setCharged ( false ) ;

                    leftRightGroup .setVisibility ( View .GONE ) ;

                    BudsHelper .setPrimaryState
                    (
                        false , ""
                                                ) ;

                    BudsHelper .setSecondaryState
                    (
                        false , ""
                                                ) ;
                }
                else
                {
                    // Connected with ConnectionStatus.state equal to 1: the left and left-right
                    // groups show, and the case image and box group follow the generation. Any
                    // other state hides leftGroup only.
                    if (
                        ConnectionStatus.state == 1
                       )
                    {
                        leftGroup .setVisibility ( View .VISIBLE ) ;

                        leftRightGroup .setVisibility ( View .VISIBLE ) ;

                        if (
                            ConnectionStatus
                            .budGeneration.get ()
                          ==
                            2
                           )
                        {
                            // Generation 2 uses its own case image, shows the box group and hides
                            // the ANC group, which updateAncStatus also keeps hidden for that
                            // generation.
                            caseIcon .setImageResource ( 2131231211 ) ;

                            boxGroup .setVisibility ( View .VISIBLE ) ;

                            ancGroup .setVisibility ( View .GONE ) ;
                        }
                        else
                        {
                            // Other generations hide the box group and leave the ANC group to
                            // updateAncStatus.
                            caseIcon .setImageResource ( 2131231210 ) ;

                            boxGroup .setVisibility ( View .GONE ) ;
                        }
                    }
                    else
                    {
                        leftGroup .setVisibility ( View .GONE ) ;
                    }

                    // The connected drawables are applied for every state value, not only state 1.
                    leftBudIcon  .setBackgroundResource ( 2131231326 ) ;

                    rightBudIcon .setBackgroundResource ( 2131231326 ) ;

                    boxIcon      .setBackgroundResource ( 2131231326 ) ;

                    leftBudIcon  .setImageResource ( 2131231186 ) ;

                    rightBudIcon .setImageResource ( 2131231192 ) ;

                    boxIcon      .setImageResource ( 2131231190 ) ;

                    deviceIcon   .setImageResource ( 2131231329 ) ;
                }
            }

            if ( null != secondaryContainer )
            {
                secondaryContainer .setVisibility
                (
                    isConnected ? View .GONE : View .VISIBLE
                ) ;
            }

            if ( null != tertiaryContainer )
            {
                tertiaryContainer .setVisibility
                (
                    isConnected ? View .GONE : View .VISIBLE
                ) ;
            }

            // Runs last, with the activity passed in rather than the stored one, so it is skipped
            // if any earlier step throws.
            SpeechToggleController .applyServiceState
                (
                    activity , isConnected
                ) ;
        }

        catch ( Exception e )
        {
            LogHelper.logError
                (
                    "V5BudsStateController:" + e
                ) ;

            LogHelper.logError ( e ) ;
        }
    }

    public static
    void
    clear ()
    {

    }

    /**
     * Shows exactly one side container: left when side's value equals LEFT's, right for any other
     * value. Without bound containers only the speech mode is refreshed.
     */
    public static
    void
    updateBudSide ( ChannelSide side )
    {
        if (
            null != leftContainer
          &&
            null != rightContainer
           )
        {
            // side is dereferenced directly, so a null side throws here; this method has no catch.
            boolean leftSgl = side .getValue ( )
                           ==
                        ChannelSide.LEFT .getValue ();

            leftContainer  .setVisibility ( leftSgl ? View .VISIBLE : View .GONE ) ;

            rightContainer .setVisibility ( leftSgl ? View .GONE    : View .VISIBLE ) ;
        }

        SpeechToggleController .refreshSpeechMode ( ) ;
    }

    /**
     * Returns null until init runs; the click listener treats that as a reason to ignore clicks.
     */
    public static
    Activity
    getActivity ()
    {
        return activity ;
    }

}
