/*
 * Handles voice UI channel messages. Command 0 in a notification or response carries a mode, which
 * is decoded and published through voiceSession; command 2 in a response carries an option list.
 * onStarted registers voiceSession with the publication manager and onStopped unregisters it.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

public class VoiceUiController
    extends NotificationRegistration
{
    public final 
    VoiceUiPublisher
    voiceSession = new VoiceUiPublisher();
 
    public VoiceUiController ( PacketSender controller )
    {
        super ( ChannelType.VOICE_UI , controller ) ;
    }

    @Override
    public void onNotification ( BinaryMessage message )
    {
        if ( message.getCommand () == 0 )
        {
            handleVoiceData ( message.getData () ) ;
        }
    }

    @Override
    public void onFailed ( OutgoingPacket connection , Reason reason )
    {

    }

    @Override
    public void onResponse ( DataMessage message , CommandPacket command )
    {
        int dataType = message.getCommand () ;

        if ( dataType == 0 )
        {
            handleVoiceData ( message.getData () ) ;
        }
        else if ( dataType == 2 )
        {
            // The whole payload is parsed into an EntryList, and its items are published as the
            // options.
            EntryList entryList = new EntryList ( message.getData () ) ;

            voiceSession.publishOptions ( entryList.getItems () ) ;
        }
    }

    @Override
    public void onError ( ErrorMessage event , CommandPacket command )
    {

    }

    public final void handleVoiceData ( byte[] data )
    {
        // Reads an int from the start of the payload and maps it through Mode.fromCode before
        // publishing.
        int dataValue = ByteUtils.readInt ( data , 0 ) ;

        Mode mode = Mode.fromCode ( dataValue ) ;
        voiceSession.publishMode ( mode ) ;
    }

    @Override
    public void onStarted ()
    {
        PublicationHub.getPublicationManager ().register ( voiceSession ) ;
    }

    @Override
    public void onStopped ()
    {
        PublicationHub.getPublicationManager ().unregister ( voiceSession ) ;
    }
}
